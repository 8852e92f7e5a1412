/*
 * Keeps a set of distinct regular expressions, each compiled once when added, and reports whether
 * any of them occurs in a given string; callers add expressions, may check isInit, then call
 * isMatch.
 */
package com.brinovio.common.util.string;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RagularExpression {

    /**
     * Parallel to the next list, the compiled Pattern for each string sits at the same index.
     */
    private List<String> m_RegularExpressionList = new ArrayList<String>();
    private List<Pattern> m_PatternList = new ArrayList<Pattern>();

    /**
     * 是否匹配正则表达式
     * @param strLink
     *      需要判断的内容
     * @return
     *      是否有任一正则表达式匹配
     */
    public boolean isMatch(String strLink) {
        boolean isContain = false;
        // Null input or an empty set gives false.
        if(strLink != null && m_RegularExpressionList.size() > 0) {
            for(Pattern p : m_PatternList) {
                Matcher m = p.matcher(strLink);
                // find accepts a match anywhere, so "ab" matches "xabx".
                isContain = m.find();
                if(isContain)
                    break;
            }
        }
        return isContain;
    }

    /**
     * 添加正则表达式
     * @param strRegularExpression
     *      正则表达式
     */
    public void addRegularExpression(String strRegularExpression) {
        if (!TextUtils.isEmpty(strRegularExpression)) {
            // Exact duplicates are skipped, so each text is compiled only once.
            if (!m_RegularExpressionList.contains(strRegularExpression)) {
                m_RegularExpressionList.add(strRegularExpression);
                m_PatternList.add(Pattern.compile(strRegularExpression));
            }
        }
    }

    /**
     * 清空正则表达式
     */
    public void clearRegularExpression() {
        if(m_RegularExpressionList != null) {
            m_RegularExpressionList.clear();
            m_PatternList.clear();
        }
    }

    /**
     * 判断正则表达式是否已经初始化
     * @return
     *      是否已添加正则表达式
     */
    public boolean isInit() {
        return m_RegularExpressionList.size() > 0;
    }
}
