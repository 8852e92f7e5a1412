package cn.dallevan.downloadlib.parameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the manager's figures: per task (by its file), each figure by name.
 */
public class GetAllStat {
    public Map<String, Map<String, Long>> mAllStat = new HashMap<String, Map<String, Long>>();
}
