package com.coloros.ocrscanner.translator.screen.data;

import com.heytap.nearx.cloudconfig.observable.Observable;

import java.util.List;

import n1.b_2;

/**
 * Exposes the entity list bound to config code "ScreenTranslation".
 */
@b_2(configCode = "ScreenTranslation")
public interface ScreentranslationDataService {
    Observable<List<ScreentranslationEntity>> getData();
}
