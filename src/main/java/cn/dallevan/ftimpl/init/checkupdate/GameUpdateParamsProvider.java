package cn.dallevan.ftimpl.init.checkupdate;

/**
 * Gives the update the check found; null before the check answered.
 */
public interface GameUpdateParamsProvider {
    UpdateParams getUpdateParams();
}
