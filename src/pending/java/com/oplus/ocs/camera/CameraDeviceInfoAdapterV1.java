/*
 * Adapts a V1 camera device info object to the CameraDeviceInfoAdapter API by forwarding each
 * query to the wrapped interface. Callers pass parameter keys in V2 form. Each key is converted
 * with Util.convertParameterKeyToV1 before forwarding, and conflict map keys are converted back to
 * V2 on return. The V2 dynamic video fps parameter is mapped onto the V1 video fps parameter:
 * feature maps turn it into a fixed V1 fps step, and conflict and range queries derive it from V1
 * video fps data. Feature-filtered size and format queries fall back to the unfiltered V1 query
 * when the filtered call throws.
 */
package com.oplus.ocs.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.util.Size;

import com.coloros.ocs.camera.info.CameraDeviceInfoInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CameraDeviceInfoAdapterV1 extends CameraDeviceInfoAdapter {
    /**
     * Wrapped V1 info object that every query delegates to. It is set only by the constructor and
     * may be null. When it is null, list, map and object queries return null and the two support
     * checks return false.
     */
    private CameraDeviceInfoInterface mCameraDeviceInfo;

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public Map<String, List<String>> getConflictParameter() {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        // Null-guard pattern shared by every forwarding method: with no delegate the caller gets
        // null rather than a NullPointerException.
        if (cameraDeviceInfoInterface != null) {
            return cameraDeviceInfoInterface.getConflictParameter();
        }
        return null;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public List<Integer> getSupportPictureFormat() {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            return cameraDeviceInfoInterface.getSupportPictureFormat();
        }
        return null;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public List<Size> getSupportPictureSize() {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            return cameraDeviceInfoInterface.getSupportPictureSize();
        }
        return null;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public List<Size> getSupportPreviewSize(int i) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            return cameraDeviceInfoInterface.getSupportPreviewSize(i);
        }
        return null;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public List<Size> getSupportVideoSize() {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            return cameraDeviceInfoInterface.getSupportVideoSize();
        }
        return null;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public Map<String, List<String>> getConflictParameter(String str, String str2) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface == null) {
            return null;
        }
        // Only the parameter key is converted to V1; the value str2 is passed to the V1 interface
        // unchanged.
        Map<String, List<String>> conflictParameter = cameraDeviceInfoInterface.getConflictParameter(Util.convertParameterKeyToV1(str), str2);
        if (conflictParameter == null) {
            return null;
        }
        // Rebuilds the result with V2 keys so callers can look entries up by the names they use.
        // The values are the same list objects the V1 call returned, not copies.
        HashMap hashMap = new HashMap();
        for (String str3 : conflictParameter.keySet()) {
            hashMap.put(Util.convertParameterKeyToV2(str3), conflictParameter.get(str3));
        }
        // Mirrors the video fps conflicts under the dynamic fps key when the result has none for
        // it, so a caller checking dynamic fps sees the same list. An existing dynamic fps entry
        // is kept as is.
        if (hashMap.containsKey(CameraParameter.VIDEO_FPS.getKeyName()) && !hashMap.containsKey(CameraParameter.VIDEO_DYNAMIC_FPS.getKeyName())) {
            hashMap.put(CameraParameter.VIDEO_DYNAMIC_FPS.getKeyName(), hashMap.get(CameraParameter.VIDEO_FPS.getKeyName()));
        }
        return hashMap;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public List<Integer> getSupportPictureFormat(Map<String, String> map) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            try {
                // Any Throwable from the filtered query falls back to the unfiltered picture
                // formats, ignoring the feature map. That includes a NullPointerException from
                // convertFeaturesToV1 when map is null.
                return cameraDeviceInfoInterface.getSupportPictureFormat(convertFeaturesToV1(map));
            } catch (Throwable th) {
                // Goes through the adapter's own no-argument method, which repeats the null check
                // before delegating.
                return getSupportPictureFormat();
            }
        } else {
            return null;
        }
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public List<Size> getSupportPictureSize(Map<String, String> map) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            try {
                return cameraDeviceInfoInterface.getSupportPictureSize(convertFeaturesToV1(map));
            } catch (Throwable th) {
                // Fallback drops the feature filter and returns every picture size the V1 object
                // reports.
                return this.mCameraDeviceInfo.getSupportPictureSize();
            }
        } else {
            return null;
        }
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public List<Size> getSupportPreviewSize(int i, Map<String, String> map) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            try {
                return cameraDeviceInfoInterface.getSupportPreviewSize(i, convertFeaturesToV1(map));
            } catch (Throwable th) {
                // Same fallback for preview sizes, keeping the caller's int argument.
                return this.mCameraDeviceInfo.getSupportPreviewSize(i);
            }
        } else {
            return null;
        }
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public List<Size> getSupportVideoSize(Map<String, String> map) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            try {
                return cameraDeviceInfoInterface.getSupportVideoSize(convertFeaturesToV1(map));
            } catch (Throwable th) {
                // Same fallback for video sizes.
                return this.mCameraDeviceInfo.getSupportVideoSize();
            }
        } else {
            return null;
        }
    }

    /**
     * Accepts a null interface; the field comment describes how queries behave then.
     */
    CameraDeviceInfoAdapterV1(CameraDeviceInfoInterface cameraDeviceInfoInterface) {
        this.mCameraDeviceInfo = cameraDeviceInfoInterface;
    }

    /**
     * Copies the feature map with each key converted to V1, then replaces a dynamic fps entry with
     * a V1 video fps step. The input map itself is not modified.
     */
    private Map<String, String> convertFeaturesToV1(Map<String, String> map) {
        HashMap hashMap = new HashMap();
        for (String str : map.keySet()) {
            hashMap.put(Util.convertParameterKeyToV1(str), map.get(str));
        }
        // The dynamic fps entry is looked up, and later removed, under its V2 key name in the
        // already converted map.
        if (((String) hashMap.get(CameraParameter.VIDEO_DYNAMIC_FPS.getKeyName())) != null) {
            String str2 = (String) hashMap.get(CameraParameter.VIDEO_DYNAMIC_FPS.getKeyName());
            // Values that already name one of the six V1 fps steps are passed straight through as
            // the video fps value.
            if ("video_30fps".equals(str2) || "video_60fps".equals(str2) || "video_120fps".equals(str2) || "video_240fps".equals(str2) || "video_480fps".equals(str2) || "video_960fps".equals(str2)) {
                hashMap.put(Util.convertParameterKeyToV1(CameraParameter.VIDEO_FPS.getKeyName()), str2);
            } else {
                try {
                    // Upper bound of the range: the number after the space, without the closing character
                    int parseInt = Integer.parseInt(str2.substring(str2.indexOf(32) + 1, str2.length() - 1));
                    // Picks the smallest step at or above the parsed bound. For a value such as
                    // "[24, 60]", the space is at index 4 and substring(5, 7) is "60", which
                    // selects the 60 fps step. A bound of 100 becomes video_120fps, and anything
                    // above 480 becomes video_960fps.
                    if (30 >= parseInt) {
                        hashMap.put(Util.convertParameterKeyToV1(CameraParameter.VIDEO_FPS.getKeyName()), "video_30fps");
                    } else if (60 >= parseInt) {
                        hashMap.put(Util.convertParameterKeyToV1(CameraParameter.VIDEO_FPS.getKeyName()), "video_60fps");
                    } else if (120 >= parseInt) {
                        hashMap.put(Util.convertParameterKeyToV1(CameraParameter.VIDEO_FPS.getKeyName()), "video_120fps");
                    } else if (240 >= parseInt) {
                        hashMap.put(Util.convertParameterKeyToV1(CameraParameter.VIDEO_FPS.getKeyName()), "video_240fps");
                    } else if (480 >= parseInt) {
                        hashMap.put(Util.convertParameterKeyToV1(CameraParameter.VIDEO_FPS.getKeyName()), "video_480fps");
                    } else {
                        hashMap.put(Util.convertParameterKeyToV1(CameraParameter.VIDEO_FPS.getKeyName()), "video_960fps");
                    }
                } catch (Exception e) {
                    // Any parse or substring failure, such as a non-numeric bound, defaults to the
                    // 30 fps step.
                    hashMap.put(Util.convertParameterKeyToV1(CameraParameter.VIDEO_FPS.getKeyName()), "video_30fps");
                }
            }
            // Drops the dynamic fps entry once translated, leaving the video fps entry in its
            // place.
            hashMap.remove(CameraParameter.VIDEO_DYNAMIC_FPS.getKeyName());
        }
        return hashMap;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public <T> T get(CameraCharacteristics.Key<T> key) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            // Characteristic keys are forwarded without key conversion, and the delegate's result
            // is returned through an unchecked cast to T.
            return (T) cameraDeviceInfoInterface.get(key);
        }
        return null;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public Object getConfigureParameterRange(String str) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            // Tries the converted key first; the dynamic fps fallback below runs only when this
            // returns null.
            Object configureParameterRange = cameraDeviceInfoInterface.getConfigureParameterRange(Util.convertParameterKeyToV1(str));
            if (configureParameterRange != null) {
                return configureParameterRange;
            }
            if (CameraParameter.VIDEO_DYNAMIC_FPS.getKeyName().equals(str)) {
                // Derives dynamic fps ranges from the V1 video fps range, whose value is cast to a
                // list of strings.
                Object configureParameterRange2 = this.mCameraDeviceInfo.getConfigureParameterRange(Util.convertParameterKeyToV1(CameraParameter.VIDEO_FPS.getKeyName()));
                if (configureParameterRange2 != null) {
                    List<String> list = (List) configureParameterRange2;
                    ArrayList arrayList = new ArrayList();
                    // Only the 30 and 60 fps steps become single-value ranges, and other steps are
                    // dropped. So ["video_30fps", "video_120fps"] yields [Range(30, 30)], and a
                    // list with neither step yields an empty list.
                    for (String str2 : list) {
                        if (str2.equals("video_30fps")) {
                            arrayList.add(new Range(30, 30));
                        } else if (str2.equals("video_60fps")) {
                            arrayList.add(new Range(60, 60));
                        }
                    }
                    return arrayList;
                }
            }
        }
        // Reached with no delegate, or when the key has no range and no video fps fallback
        // applies.
        return null;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public List<String> getPhysicalCameraTypeList() {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            // Physical camera types are returned exactly as the V1 object reports them.
            return cameraDeviceInfoInterface.getPhysicalCameraTypeList();
        }
        return null;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public Object getPreviewParameterRange(String str) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            // Only the key is converted; unlike configure ranges, preview ranges have no dynamic
            // fps fallback.
            return cameraDeviceInfoInterface.getPreviewParameterRange(Util.convertParameterKeyToV1(str));
        }
        return null;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public boolean isSupportConfigureParameter(String str) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            // Support is decided entirely by the V1 object for the converted key, so a dynamic fps
            // key gets no video fps fallback here.
            return cameraDeviceInfoInterface.isSupportConfigureParameter(Util.convertParameterKeyToV1(str));
        }
        return false;
    }

    @Override // com.oplus.ocs.camera.CameraDeviceInfoAdapter
    public boolean isSupportPreviewParameter(String str) {
        CameraDeviceInfoInterface cameraDeviceInfoInterface = this.mCameraDeviceInfo;
        if (cameraDeviceInfoInterface != null) {
            // Same key conversion as the configure check, applied to preview parameters.
            return cameraDeviceInfoInterface.isSupportPreviewParameter(Util.convertParameterKeyToV1(str));
        }
        return false;
    }
}
