/*
 * Plain data holder of public string fields for one upload record: request identifiers, model and
 * category, an origin and a clip entry each with name, data, MD5 and quality, plus result and clip
 * coordinates.
 */
package com.oplus.scanner.cloud.survey.datas;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class, so the snake_case field names
 * survive for reflection-based use.
 */
@Keep
public class ObjectUploadBean {
    public String request_id;
    public String signed_request_id;
    public String model;
    public String category;
    public String origin_name;
    public String origin_data;
    public String origin_md5;
    public String clip_name;
    public String clip_data;
    public String clip_md5;
    public String result;
    public String clip_coord;
    public String origin_quality;
    public String clip_quality;

    @Override
    public String toString() {
        // Prints every field in full, data fields included, so output can be very long; unset
        // fields print as null.
        return "ObjectUploadBean{" +
                "request_id='" + request_id + '\'' +
                ", signed_request_id='" + signed_request_id + '\'' +
                ", model='" + model + '\'' +
                ", category='" + category + '\'' +
                ", origin_name='" + origin_name + '\'' +
                ", origin_data='" + origin_data + '\'' +
                ", origin_md5='" + origin_md5 + '\'' +
                ", clip_name='" + clip_name + '\'' +
                ", clip_data='" + clip_data + '\'' +
                ", clip_md5='" + clip_md5 + '\'' +
                ", result='" + result + '\'' +
                ", clip_coord='" + clip_coord + '\'' +
                ", origin_quality='" + origin_quality + '\'' +
                ", clip_quality='" + clip_quality + '\'' +
                '}';
    }
}
