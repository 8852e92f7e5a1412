/*
 * Static entry points that return a builder for a given parent container. There is a single shared
 * builder per container type, and each call only points it at the new parent with setParent. Using
 * two layouts of the same type at once therefore shares one builder. If a view is still pending on
 * that builder, the parent switch is refused with a warning.
 */
package cn.dallevan.ui.layout;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.dallevan.base.log.LogHelper;

public class Layouts {

    private final static RelativeLayoutBuilder relativeBuilder = new RelativeLayoutBuilder(null);
    private final static LinearLayoutBuilder linearBuilder = new LinearLayoutBuilder(null);
    private final static FrameLayoutBuilder frameBuilder = new FrameLayoutBuilder(null);

    private Layouts() {
        throw new IllegalAccessError("Do not call this constructor.");
    }

    /**
     * Picks the builder by the parent's runtime type, checking FrameLayout, then LinearLayout,
     * then RelativeLayout. Any other container logs a warning and returns null. The return type is
     * inferred from the call site, so assigning it to the wrong builder type fails at runtime.
     */
    public static <Sub> Sub of(ViewGroup parent) {
        if (parent instanceof FrameLayout) {
            return (Sub) frame((FrameLayout) parent);
        }
        if (parent instanceof LinearLayout) {
            return (Sub) linear((LinearLayout) parent);
        }
        if (parent instanceof RelativeLayout) {
            return (Sub) relative((RelativeLayout) parent);
        }
        LogHelper.w(parent.getClass().getSimpleName() + " not supported yet.");
        return null;
    }

    public static RelativeLayoutBuilder relative(RelativeLayout parent) {
        return relativeBuilder.setParent(parent);
    }

    public static LinearLayoutBuilder linear(LinearLayout parent) {
        return linearBuilder.setParent(parent);
    }

    public static FrameLayoutBuilder frame(FrameLayout parent) {
        return frameBuilder.setParent(parent);
    }

}
