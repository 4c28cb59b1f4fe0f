package com.oplus.scanner.markdown.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oplus.scanner.markdown.core.spans.LinkSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.link.LinkResolver;
import plugins.CorePlugins;
import spans.MarginSpan;

@RunWith(RobolectricTestRunner.class)
public class MarkdownRenderTest {

    private MarkdownRenderer renderer(LinkResolver resolver) {
        Context context = RuntimeEnvironment.getApplication();
        return MarkdownRenderer.builder(context, false)
                .usePlugin(new MarkdownExtension() {
                    @Override
                    public void configureConfiguration(@NonNull MarkdownConfiguration.Builder builder) {
                        builder.linkResolver(resolver);
                    }
                })
                .usePlugin(CorePlugins.create())
                .build(new TextView(context));
    }

    @Test
    public void rendersLinksEmphasisAndQuotedParagraphs() {
        List<String> clicked = new ArrayList<>();
        Spanned text = renderer((view, link) -> clicked.add(link))
                .render("> first\n>\n> second\n\nSee [the site](https://example.com) *now*.");

        assertEquals("first\n\nsecond\n\nSee the site now.", text.toString());

        // the link text carries a link span whose click goes to the configured resolver
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        assertEquals(1, links.length);
        assertEquals("the site", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(new View(RuntimeEnvironment.getApplication()));
        assertEquals(List.of("https://example.com"), clicked);

        StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, styles.length);
        assertEquals("now", text.subSequence(text.getSpanStart(styles[0]), text.getSpanEnd(styles[0])).toString());
    }

    @Test
    public void separatesOnlyParagraphsThatFollowOthersInsideAQuote() {
        Spanned text = renderer((view, link) -> { }).render("> one\n>\n> two\n>\n> three\n\noutside\n\nafter");
        MarginSpan[] margins = text.getSpans(0, text.length(), MarginSpan.class);
        // the first quoted paragraph and the paragraphs outside the quote get none
        assertEquals(2, margins.length);
        for (MarginSpan margin : margins) {
            int start = text.getSpanStart(margin);
            assertTrue(start < text.toString().indexOf("outside"));
            assertEquals('\n', text.charAt(start));
        }
    }

    @Test
    public void anOrderedItemHoldingABulletListKeepsItsNumber() {
        Spanned text = renderer((view, link) -> { }).render("1. first\n   - inner\n2. second");
        ListItemSpan outer = null;
        for (ListItemSpan span : text.getSpans(0, text.length(), ListItemSpan.class)) {
            if (text.getSpanStart(span) == 0 && (outer == null || text.getSpanEnd(span) > text.getSpanEnd(outer))) {
                outer = span;
            }
        }
        List<String> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(@NonNull String label, float x, float y, @NonNull Paint paint) {
                drawn.add(label);
            }
        };
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), new TextPaint(), 500).build();
        outer.drawLeadingMargin(canvas, new Paint(), 0, 1, 0, 10, 20, text, 0, text.getSpanEnd(outer), true, layout);
        assertEquals(List.of("1."), drawn);
    }
}
