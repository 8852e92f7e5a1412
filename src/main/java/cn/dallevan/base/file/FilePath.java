/*
 * Holds a file-system path in a StringBuilder kept normalized: each run of separators becomes one,
 * and a trailing separator is dropped unless the path is only a separator. Text or another
 * FilePath is joined onto the end with one separator between, via appendSegment, or put in front,
 * via assignFrom. The parent is found by cutting at the last separator. Mutators return this so
 * calls chain.
 */
package cn.dallevan.base.file;

import android.text.TextUtils;

import java.io.File;

public class FilePath {
    /**
     * 持有path
     */
    protected StringBuilder builder = new StringBuilder();

    private StringBuilder rawBuilder = new StringBuilder();
    /**
     * builder中path是否以分隔符结尾
     */
    private boolean endsWithSeparator;

    /**
     * 以FilePath作为初始化
     */
    public FilePath(FilePath other) {
        // Copies the characters into this object's own builder, so later edits to either FilePath
        // leave the other unchanged.
        this.builder.append(other.builder);
        this.endsWithSeparator = other.endsWithSeparator;
    }

    /**
     * 以String作为初始化
     */
    public FilePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            builder.append(path);
            this.normalize();
        }
    }

    /**
     * 清空
     */
    public FilePath clear() {
        if (this.builder.length() > 0) {
            builder.delete(0, this.builder.length());
            this.endsWithSeparator = false;
        }
        return this;
    }

    /**
     * 设置新路径, 会清空原有路径
     */
    public FilePath setPath(String path) {
        this.clear();
        this.resolve(path);
        this.normalize();
        return this;
    }


    /**
     * 合并连续的分隔符，并去掉末尾的分隔符（路径只有一个分隔符时保留）
     */
    private void normalize() {
        // Scans right to left, keeping the rightmost separator of each run and deleting the rest,
        // then drops a trailing one: "a//b///" becomes "a/b/" and then "a/b", while "///" becomes
        // "/".
        int idx = this.builder.length() - 1;
        boolean lowerSeperator = true;
        while (idx >= 0) {
            char ch = this.builder.charAt(idx);
            if (ch == File.separatorChar && lowerSeperator) {
                lowerSeperator = false;
                idx--;
            } else if (ch == File.separatorChar) {
                builder.deleteCharAt(idx--);
            } else {
                lowerSeperator = true;
                idx--;
            }
        }
        this.endsWithSeparator = isEndingWithSeparator(this.builder);
        // A lone "/" is the root; it keeps its separator and leaves endsWithSeparator true, so
        // appendSegment adds no second one.
        if (this.endsWithSeparator && this.builder.length() > 1) {
            this.builder.deleteCharAt(this.builder.length() - 1);
            this.endsWithSeparator = false;
        }
    }

    /**
     * 判断是否以分隔符结尾
     */
    private boolean isEndingWithSeparator(StringBuilder b) {
        return b.length() > 0 && b.length() - 1 == b.lastIndexOf(File.separator);
    }

    /**
     * 删除最后一个非末尾分隔符及其后的内容；找不到这样的分隔符时清空
     */
    private StringBuilder trimSeparator(StringBuilder b) {
        int len = b.length();
        if (len != 0) {
            if (len != 1
                    || File.separatorChar != b.charAt(0)) {
                int i = len - 1;
                for (; i >= 0; i--) {
                    if (b.charAt(i) == File.separatorChar && i != len - 1)
                        break;
                }
                if (i < 0)
                    i = len - 1;
                // A break only happens when i is not len - 1, so i == len - 1 marks the not-found
                // case and clears everything: "a/b/c" becomes "a/b", "abc" becomes "".
                b.delete(i == len - 1 ? 0 : i, len);
            }
        }
        return b;
    }

    private FilePath trimTrailing() {
        this.trimSeparator(this.builder);
        return this;
    }

    /**
     * 在builder尾部追加传入的StringBuilder对应的字符串,并使用分隔符隔开
     */
    private FilePath appendSegment(StringBuilder b) {
        // Inserts a separator only when neither side supplies one: "/data" + "x" gives "/data/x",
        // "/" + "x" gives "/x". An empty or null segment changes nothing.
        if (b != null && b.length() != 0) {
            if (!this.endsWithSeparator && b.charAt(0) != File.separatorChar)
                builder.append(File.separator);
            builder.append(b);
            this.normalize();
        }
        return this;
    }

    /**
     * other receives this path on its end, then this adopts other's builder, giving other followed
     * by the old path. For example "b/c" with appendPath("/a") becomes "/a/b/c". Both callers pass
     * a fresh copy, so no builder is shared with a caller's FilePath.
     */
    private FilePath assignFrom(FilePath other) {
        other.appendFile(this);
        this.builder = other.builder;
        this.endsWithSeparator = other.endsWithSeparator;
        return this;
    }

    /**
     * 将参数拼接到当前路径之后
     */
    public FilePath resolve(String b) {
        if (rawBuilder == null) {
            rawBuilder = new StringBuilder(b);
        } else {
            rawBuilder.delete(0, rawBuilder.length()).append(b);
        }
        // A null argument throws here from the StringBuilder constructor.
        return this.appendSegment(new StringBuilder(b));
    }

    /**
     * 将参数拼接到当前路径之后
     */
    public FilePath appendFile(FilePath path) {
        return this.appendSegment(path.builder);
    }

    /**
     * 在当前路径前面加上path
     */
    public FilePath appendPath(String path) {
        return this.assignFrom(new FilePath(path));
    }

    /**
     * 在当前路径前面加上f
     */
    public FilePath resolveFile(FilePath f) {
        return this.assignFrom(new FilePath(f));
    }

    /**
     * 获取父目录
     */
    public String getParentPath() {
        if (this.builder.length() == 0)
            return "";

        // Trims a copy so this path is unchanged.
        return this.trimSeparator(new StringBuilder(this.builder)).toString();
    }

    /**
     * 获取父目录
     *
     * @return 如果builder中没有分隔符,那么将是空串""
     */
    public FilePath getParent() {
        return new FilePath(this).trimTrailing();
    }

    @Override
    public String toString() {
        return this.builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj instanceof String)
            return this.toString().equals(obj);

        if (!(obj instanceof FilePath))
            return false;

        return this.toString().equals(((FilePath) obj).toString());
    }

}
