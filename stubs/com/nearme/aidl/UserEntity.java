// Stand-in for the account SDK's user entity (com.nearme.aidl.UserEntity): the user name and its
// JSON form (Gson), the members that app.settings.UserSessionStore calls.
package com.nearme.aidl;

import com.google.gson.Gson;

public class UserEntity {
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public static UserEntity fromGson(String json) {
        return new Gson().fromJson(json, UserEntity.class);
    }

    public static String toJson(UserEntity entity) {
        return new Gson().toJson(entity);
    }
}
