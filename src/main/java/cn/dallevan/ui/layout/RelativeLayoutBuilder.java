/*
 * Fluent builder for RelativeLayout children. Positioning calls only record a verb and an anchor.
 * The rules are applied to the current view when flush runs on the next attach() or on build(). At
 * that point the view is added to the parent, given an id, and each recorded verb becomes an
 * addRule. Anchors that need to be referenced get ids too, and ids are freshly generated where a
 * view lacks one or it clashes within the same flush.
 */
package cn.dallevan.ui.layout;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.Set;

public class RelativeLayoutBuilder extends LayoutBuilder<RelativeLayoutBuilder, RelativeLayout> {

    /**
     * Generated ids are pre-incremented, so the first one handed out is this value plus one. The
     * counter is never reset, so ids keep increasing across flushes.
     */
    int nextId = 0xabd6;
    /**
     * Keyed by the RelativeLayout verb, so a second call with the same verb replaces the earlier
     * anchor. Parent-relative verbs store null.
     */
    SparseArray<View> anchors = new SparseArray<>();
    /**
     * Ids claimed during the current flush. A view whose id is already in here gets a new id, so
     * two views in one set of rules never share an id.
     */
    Set<Integer> ruleIds = new HashSet<>();

    RelativeLayoutBuilder(RelativeLayout parent) {
        super(parent);
    }

    /**
     * Wraps a new RelativeLayout made from the context. Unlike the shared builders in Layouts,
     * this instance is owned by the caller.
     */
    public static RelativeLayoutBuilder create(Context context) {
        RelativeLayout rl = new RelativeLayout(context);
        return new RelativeLayoutBuilder(rl);
    }

    public RelativeLayoutBuilder leftOf(View anchor) {
        anchors.put(RelativeLayout.LEFT_OF, anchor);
        return this;
    }

    public RelativeLayoutBuilder rightOf(View anchor) {
        anchors.put(RelativeLayout.RIGHT_OF, anchor);
        return this;
    }

    public RelativeLayoutBuilder above(View anchor) {
        anchors.put(RelativeLayout.ABOVE, anchor);
        return this;
    }

    public RelativeLayoutBuilder below(View anchor) {
        anchors.put(RelativeLayout.BELOW, anchor);
        return this;
    }

    public RelativeLayoutBuilder alignLeft(View anchor) {
        anchors.put(RelativeLayout.ALIGN_LEFT, anchor);
        return this;
    }

    public RelativeLayoutBuilder alignRight(View anchor) {
        anchors.put(RelativeLayout.ALIGN_RIGHT, anchor);
        return this;
    }

    public RelativeLayoutBuilder alignTop(View anchor) {
        anchors.put(RelativeLayout.ALIGN_TOP, anchor);
        return this;
    }

    public RelativeLayoutBuilder alignBottom(View anchor) {
        anchors.put(RelativeLayout.ALIGN_BOTTOM, anchor);
        return this;
    }

    public RelativeLayoutBuilder alignBaseline(View anchor) {
        anchors.put(RelativeLayout.ALIGN_BASELINE, anchor);
        return this;
    }

    /**
     * Stores a null anchor, which flush turns into a rule with no subject.
     */
    public RelativeLayoutBuilder alignParentTop() {
        anchors.put(RelativeLayout.ALIGN_PARENT_TOP, null);
        return this;
    }

    public RelativeLayoutBuilder alignParentLeft() {
        anchors.put(RelativeLayout.ALIGN_PARENT_LEFT, null);
        return this;
    }

    public RelativeLayoutBuilder alignParentRight() {
        anchors.put(RelativeLayout.ALIGN_PARENT_RIGHT, null);
        return this;
    }

    public RelativeLayoutBuilder alignParentBottom() {
        anchors.put(RelativeLayout.ALIGN_PARENT_BOTTOM, null);
        return this;
    }

    public RelativeLayoutBuilder setCenter() {
        anchors.put(RelativeLayout.CENTER_IN_PARENT, null);
        return this;
    }

    public RelativeLayoutBuilder setCenterHorizontal() {
        anchors.put(RelativeLayout.CENTER_HORIZONTAL, null);
        return this;
    }

    public RelativeLayoutBuilder setCenterVertical() {
        anchors.put(RelativeLayout.CENTER_VERTICAL, null);
        return this;
    }

    @Override
    public RelativeLayoutBuilder center() {
        return setCenter();
    }

    @Override
    public RelativeLayoutBuilder centerVertical() {
        return setCenterVertical();
    }

    @Override
    public RelativeLayoutBuilder centerHorizontal() {
        return setCenterHorizontal();
    }

    /**
     * Returns null with no attached view. Otherwise it reuses the view's
     * RelativeLayout.LayoutParams or installs new WRAP_CONTENT ones.
     */
    protected RelativeLayout.LayoutParams ruleParams() {
        if (view == null) {
            return null;
        }
        RelativeLayout.LayoutParams lp = null;
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        }
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
        }
        return lp;
    }

    @Override
    protected ViewGroup.MarginLayoutParams layoutParams() {
        return ruleParams();
    }

    // 为没有 id 或 id 已被占用的 view 分配新的 id
    private int ensureId(View v) {
        int id = v.getId();
        if (id == View.NO_ID || ruleIds.contains(id)) {
            v.setId(++nextId);
            id = nextId;
        }
        ruleIds.add(id);
        return id;
    }

    /**
     * super.flush adds the view and then clears view, so the view is restored here so that it can
     * be given an id and rules afterwards.
     */
    @Override
    protected void flush() {
        if (view == null) {
            return;
        }
        View curView = view;
        super.flush();
        this.view = curView;
        ensureId(view);
        // With no recorded rules, the view still gets an id, but its params are left untouched.
        if (anchors.size() == 0) {
            view = null;
            ruleIds.clear();
            return;
        }
        // Makes sure the view holds RelativeLayout params before they are cast on the next line.
        ruleParams();
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        for (int i = 0, size = anchors.size(); i < size; i++) {
            int verb = anchors.keyAt(i);
            View anchor = anchors.valueAt(i);
            if (anchor == null) {
                rp.addRule(verb);
            } else if (anchors.indexOfValue(anchor) < i) {
                // The same anchor already received its id for an earlier rule in this flush.
                rp.addRule(verb, anchor.getId());
            } else {
                rp.addRule(verb, ensureId(anchor));
            }
        }
        anchors.clear();
        ruleIds.clear();
        this.view = null;

    }

}
