/*
 * Retrofit converter factory that turns a BaseRequest into a request body made from its getBody
 * bytes.
 */
package com.oplus.scanner.screentrans.net;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ImageConverterFactory extends Converter.Factory {
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter();
    }

    private static class RequestBodyConverter implements Converter<BaseRequest, RequestBody> {
        @Override
        public RequestBody convert(BaseRequest baseRequest) {
            return RequestBody.create(baseRequest.getBody());
        }
    }

}
