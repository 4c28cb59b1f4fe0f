package app.main;

import com.coloros.ocrscanner.R;

/**
 * View ids of the text translation panel (layout text_translation_panel).
 */
public final class MainIds {
    public static final int body = R.id.ttp_body;
    public static final int closeButton = R.id.ttp_close_button;
    public static final int collapseButton = R.id.ttp_collapse_button;
    public static final int copyButton = R.id.ttp_copy_button;
    public static final int errorContainer = R.id.ttp_error_container;
    public static final int expandButton = R.id.ttp_expand_button;
    public static final int footerLayout = R.id.ttp_footer_layout;
    public static final int fromLanguageText = R.id.ttp_from_language_text;
    public static final int fromSpeakAnimation = R.id.ttp_from_speak_animation;
    public static final int fromSpeakButton = R.id.ttp_from_speak_button;
    public static final int loadingAnimation = R.id.ttp_loading_animation;
    public static final int loadingContainer = R.id.ttp_loading_container;
    public static final int noteButton = R.id.ttp_note_button;
    public static final int resultContainer = R.id.ttp_result_container;
    public static final int retryButton = R.id.ttp_retry_button;
    public static final int sourceContainer = R.id.ttp_source_container;
    public static final int sourceLayout = R.id.ttp_source_layout;
    public static final int sourceScrollText = R.id.ttp_source_scroll_text;
    public static final int sourceText = R.id.ttp_source_text;
    public static final int statusContainer = R.id.ttp_status_container;
    public static final int statusIcon = R.id.ttp_status_icon;
    public static final int statusText = R.id.ttp_status_text;
    public static final int swapButton = R.id.ttp_swap_button;
    public static final int targetContainer = R.id.ttp_target_container;
    public static final int targetScrollText = R.id.ttp_target_scroll_text;
    public static final int targetText = R.id.ttp_target_text;
    public static final int titleText = R.id.ttp_title_text;
    public static final int toLanguageText = R.id.ttp_to_language_text;
    public static final int toSpeakAnimation = R.id.ttp_to_speak_animation;
    public static final int toSpeakButton = R.id.ttp_to_speak_button;
    public static final int toolbar = R.id.ttp_toolbar;

    private MainIds() {
    }
}
