package com.oplus.scanengine.annotation;

/**
 * Each annotation in CHAIN_ARRAYS maps to CHAIN_PACKAGE plus its simple name plus
 * CHAIN_NAME_SPACE, e.g. ChainDecoder_Creator, exposing CHAIN_METHOD.
 */
public interface ChainAnnotationContact {

    // must write the class for code generation
    Class<?>[] CHAIN_ARRAYS = new Class<?>[]{
            ChainDecoder.class, ChainMultiDecoder.class,
            ChainParser.class, ChainObjectDetector.class,
            ChainRouter.class, ChainScaler.class};

    // generated hidden package information
    String CHAIN_PACKAGE = "com.oplus.scanengine.sdk.annotation";

    // add the generated class suffix name
    String CHAIN_NAME_SPACE = "_Creator";

    // recommend add this method
    String CHAIN_METHOD = "createChain";
}
