/*
 * Chooses a font size for each text region and stores it in the region's angle field. sizeAll
 * drives the flow: it marks short texts as skipped, measures them, optionally caps sizes within
 * groups of regions of similar scale, and finally rounds some sizes down to multiples of five. The
 * config passed to the constructor supplies the tolerance and maximum size used for grouping and
 * capping.
 */
package app.scan.quad;

import org.opencv.core.Size;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Determines font sizes for text regions using Android Views.
 */
class TextAutoSizer {

    // region: CONFIG

    private TextRenderer.RenderOptions config;

    // endregion

    // region: INIT

    public TextAutoSizer(TextRenderer.RenderOptions config) {
        this.config = config;
    }

    // endregion

    // region: MEASURE

    private float measureTextSize(TextRegion region, Context context, TextRenderer.RenderOptions options) {
        // Skipped regions are sized by the width-fitting loop; all others take the size their
        // auto-sizing label settled on, never below minTextSize.
        if (region.skipped) {
            return fitTextSize(region.text, region.scale, QuadGeometry.quadSize(region.geometry.expanded), options.metrics);
        }
        FrameLayout view = LabelFactory.createLabel(context, region, options);
        TextView textView = view.findViewWithTag("textview");
        float size = textView.getTextSize();
        return Math.max(size, options.metrics.minTextSize);
    }

    private float fitTextSize(String text, float startSize, Size quadSize, TextFitConfig metrics) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        int textSize = Math.max((int) startSize, metrics.minTextSize);
        paint.setTextSize(textSize);

        // Width is the quad minus the left inset and two gutters: with defaults and a 100 px quad,
        // that is 92 px. The size then drops by 1 until the text fits or minTextSize is reached.
        int width = (int) (quadSize.width - metrics.insetLeft - metrics.gutter * 2);
        while (textSize > metrics.minTextSize && paint.measureText(text) > width) {
            textSize--;
            paint.setTextSize(textSize);
        }
        return textSize;
    }

    // endregion

    // region: RUN

    public static void sizeAll(List<TextRegion> regions, Context context, TextRenderer.RenderOptions options) {
        TextAutoSizer sizer = new TextAutoSizer(options);

        regions.forEach(r -> {
            // A region counts as skipped when its text has at most charLimit characters (18 by
            // default).
            r.skipped = r.text.length() <= options.metrics.charLimit;
        });

        // With outlining on, every region is measured and its size is then capped within its
        // group; otherwise only skipped regions get a new size, and the rest keep their current
        // value.
        if (options.outline) {
            regions.forEach(r -> {
                r.angle = sizer.measureTextSize(r, context, options);
            });
            sizer.equalizeGroups(regions, options.metrics);
        } else {
            regions.forEach(r -> {
                if (r.skipped) {
                    r.angle = sizer.measureTextSize(r, context, options);
                }
            });
        }

        roundToFives(regions);
    }

    private static void roundToFives(List<TextRegion> regions) {
        HashMap<Integer, ArrayList<TextRegion>> groups = new HashMap<>();

        for (TextRegion region : regions) {
            int groupId = region.groupId;
            ArrayList<TextRegion> group;
            if (groups.containsKey(groupId)) {
                group = groups.get(groupId);
            } else {
                group = new ArrayList<>();
                groups.put(groupId, group);
            }
            if (group != null) {
                group.add(region);
            }
        }

        // Rounding applies only when all regions share one groupId; each skipped size above 5 is
        // then floored to a multiple of 5, so 17.3 becomes 15. An empty list forms no group and is
        // left unchanged.
        if (groups.size() == 1) {
            for (TextRegion region : regions) {
                if (region.skipped && region.angle > 5.0f) {
                    region.angle = (int) (region.angle / 5.0f) * 5.0f;
                }
            }
        }
    }

    // endregion

    // region: NORMALIZE

    public void equalizeGroups(List<TextRegion> regions, TextFitConfig cfg) {
        for (List<TextRegion> group : groupSimilar(regions)) {
            List<Float> scales = group.stream()
                    .map(r -> r.scale)
                    .collect(Collectors.toList());
            List<Float> sizes = group.stream()
                    .map(r -> r.angle)
                    .collect(Collectors.toList());

            List<Float> clamped = clampSizes(sizes, scales, cfg);
            for (int i = 0; i < group.size(); i++) {
                group.get(i).angle = clamped.get(i);
            }
        }
    }

    private List<List<TextRegion>> groupSimilar(List<TextRegion> regions) {
        // Sorts the caller's list in place, so with outlining on, the list given to sizeAll ends
        // up ordered by scale; the returned groups are subList views of that sorted list, and
        // writes through them reach the same regions.
        regions.sort((first, second) -> Double.compare(first.scale, second.scale));
        List<Float> scales = regions.stream()
                .map(r -> r.scale)
                .collect(Collectors.toList());
        List<List<Integer>> bounds = findGroupBounds(scales);
        return bounds.stream()
                .map(bound -> regions.subList(bound.get(0), bound.get(1)))
                .collect(Collectors.toList());
    }

    private List<List<Integer>> findGroupBounds(List<Float> scales) {
        List<List<Integer>> bounds = new ArrayList<>();
        int start = 0;
        double limit = 1.0 + this.config.metrics.tolerance;

        for (int i = 1; i < scales.size(); i++) {
            // A new group starts where a scale exceeds its predecessor by more than the tolerance:
            // with 0.1, scales 10, 10.5 and 12 split into [0, 2) and [2, 3), since 12 > 11.55.
            if (scales.get(i) > scales.get(i - 1) * limit) {
                bounds.add(Arrays.asList(start, i));
                start = i;
            }
        }
        bounds.add(Arrays.asList(start, scales.size()));
        return bounds;
    }

    private List<Float> clampSizes(List<Float> sizes, List<Float> scales, TextFitConfig cfg) {
        double avgScale = scales.stream().mapToDouble(s -> s).average().orElse(0.0);
        // Sizes are only ever lowered. Example with scaleStep 0.8 and maxTextSize 16: scales 20,
        // 22 and 21 average 21, giving minVal 16.8. Among sizes 15, 18 and 24, the smallest at or
        // above that is 18, so the cap is max(18, 16) = 18 and the sizes become 15, 18 and 18.
        double minVal = avgScale * cfg.scaleStep;
        double maxVal = Math.max(
                sizes.stream().mapToDouble(s -> s).filter(s -> s >= minVal).min().orElse(minVal),
                this.config.metrics.maxTextSize
        );

        return sizes.stream()
                .map(s -> (float) Math.min(maxVal, s))
                .collect(Collectors.toList());
    }

    // endregion
}
