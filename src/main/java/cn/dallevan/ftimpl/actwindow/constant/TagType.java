package cn.dallevan.ftimpl.actwindow.constant;

/**
 * Integer tag codes 1 to 4; each constant's meaning is in its comment.
 */
public interface TagType {
    // 最近
    int RECENT = 1;
    // 限时
    int LIMIT = 2;
    // 免费
    int FREE = 3;
    // 主持人
    int HOST = 4;
}
