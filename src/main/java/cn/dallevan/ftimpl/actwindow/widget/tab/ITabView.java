/*
 * Describes a tab by its title and icon settings, which callers assemble with fluent builders.
 * TabTitle and TabIcon wrap their builder, and each getter reads the builder's field when called,
 * so the builder's defaults apply to anything not set. Icon gravity is checked when it is set, not
 * when the icon is built.
 */
package cn.dallevan.ftimpl.actwindow.widget.tab;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

/**
 * The setters return the tab itself so calls can be chained.
 */
public interface ITabView {

    public View getTabView();

    public TabTitle getTitle();

    public TabIcon getIcon();

    public ITabView setTitle(TabTitle tabTitle);

    public ITabView setIcon(TabIcon iconConfig);

    public ITabView setBackground(int background);

    /**
     * Keeps the builder itself rather than copying its fields, so setter calls made on that
     * builder after build still show through this title's getters.
     */
    class TabTitle {
        private TabTitleBuilder config;

        private TabTitle(TabTitleBuilder builder) {
            config = builder;
        }

        public int getNormalColor() {
            return config.normalColor;
        }

        public int getSelectedColor() {
            return config.selectedColor;
        }

        public int getTextSize() {
            return config.textSize;
        }

        public String getText() {
            return config.text;
        }

        public static class TabTitleBuilder {
            /**
             * Defaults used when setColors, setTextSize or setText is never called; the text
             * starts empty rather than null.
             */
            private int normalColor = 0xFFFF4081;
            private int selectedColor = 0xFF757575;
            private int textSize = 16;
            private String text = "";

            public TabTitleBuilder setColors(int normalColor, int selectedColor) {
                this.normalColor = normalColor;
                this.selectedColor = selectedColor;
                return this;
            }

            public TabTitleBuilder setTextSize(int textSize) {
                this.textSize = textSize;
                return this;
            }

            public TabTitleBuilder setText(String text) {
                this.text = text;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }

        }
    }


    /**
     * Wraps its builder the same way TabTitle does, so its getters return the builder's current
     * values.
     */
    class TabIcon {
        private TabIconBuilder config;

        private TabIcon(TabIconBuilder builder) {
            config = builder;
        }

        public Drawable getNormalDrawable() {
            return config.normalDrawable;
        }

        public Drawable getSelectedDrawable() {
            return config.selectedDrawable;
        }

        public int getGravity() {
            return config.gravity;
        }

        public int getWidth() {
            return config.width;
        }

        public int getHeight() {
            return config.height;
        }

        public int getPadding() {
            return config.padding;
        }

        public static class TabIconBuilder {
            private Drawable normalDrawable;
            private Drawable selectedDrawable;
            /**
             * Width and height stay -1 unless setSize is called; padding stays zero unless
             * setPadding is called.
             */
            private int width = -1;
            private int height = -1;
            private int gravity = Gravity.START;
            private int padding = 0;

            public TabIconBuilder setDrawables(Drawable normalDrawable, Drawable selectedDrawable) {
                this.normalDrawable = normalDrawable;
                this.selectedDrawable = selectedDrawable;
                return this;
            }

            public TabIconBuilder setSize(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public TabIconBuilder setGravity(int gravity) {
                // Accepts only the four single-side gravity constants; any other value, such as
                // Gravity.CENTER or a combined START|TOP, throws IllegalStateException before the
                // field changes, so the previous gravity stays.
                if (gravity != Gravity.START & gravity != Gravity.END & gravity != Gravity.TOP & gravity !=
                        Gravity.BOTTOM) {
                    throw new IllegalStateException("iconGravity only support Gravity.START or Gravity.END or " +
                            "Gravity.TOP or Gravity.BOTTOM");
                }
                this.gravity = gravity;
                return this;
            }

            public TabIconBuilder setPadding(int padding) {
                this.padding = padding;
                return this;
            }

            public TabIcon build() {
                return new TabIcon(this);
            }

        }
    }

}
