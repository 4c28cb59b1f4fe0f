/*
 * Interface carrying config code "ScreenTranslation"; getData returns an observable list of
 * ScreentranslationEntity records.
 */
package com.coloros.ocrscanner.translator.screen.data;

import com.heytap.nearx.cloudconfig.observable.Observable;

import java.util.List;

import com.heytap.nearx.tangramconfig.anotation.Config;

@Config(configCode = "ScreenTranslation")
public interface ScreentranslationDataService {
    Observable<List<ScreentranslationEntity>> getData();
}
