package cn.dallevan.base.adapter;

/**
 * 渠道初始化状态
 */
public enum InitState {
    NO_INIT,
    INITING,
    INITED
}
