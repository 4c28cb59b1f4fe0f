// Stand-in for the older vendor framework's white-list manager (a system service of the device, not rebuilt). A stock
// device protects no app from its power management: the lists are empty and protection requests are dropped.
package android.app;

import android.content.Context;

import java.util.ArrayList;

public class OppoWhiteListManager {
    public OppoWhiteListManager(Context context) {
    }

    public ArrayList<String> getGlobalWhiteList() {
        return new ArrayList<>();
    }

    public ArrayList<String> getGlobalWhiteList(int phaseId) {
        return new ArrayList<>();
    }

    public ArrayList<String> getGlobalProcessWhiteList() {
        return new ArrayList<>();
    }

    public ArrayList<String> getStageProtectListFromPkg(String pkgName, int id) {
        return new ArrayList<>();
    }

    public void addStageProtectInfo(String pkgName, long stageExpiredTime) {
    }

    public void removeStageProtectInfo(String pkgName) {
    }
}
