/*
 * Keeps a set of regular expressions without duplicates and reports whether any of them matches
 * part of a string. Each added expression is compiled once and its Pattern kept in a second list,
 * so isMatch only has to iterate the compiled patterns.
 */
package com.lanvilor.qrcode.common.util.string;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class RagularExpression {
	
	/** Members. */
	private List<String> m_RegularExpressionList = new ArrayList<String>();
	private List<Pattern> m_PatternList = new ArrayList<Pattern>();
	
	public boolean isMatch(final String compareString){
		boolean resultValue = false;
		
		if(compareString != null && m_RegularExpressionList.size() > 0){
			for(Pattern currentPattern : m_PatternList){
				
				// The assignment keeps the result of find, so the loop stops at the first hit;
				// find matches any substring, so "\\d+" matches "ab12".
				if(resultValue = currentPattern.matcher(compareString).find())
					break;
			}
		}
		
		return resultValue;
	}
	
	public void addRegularExpression(String newRegularExpression){
		// Null or empty text is ignored, and a repeated expression is not added or compiled again.
		if(!TextUtils.isEmpty(newRegularExpression) && !m_RegularExpressionList.contains(newRegularExpression)){
			
			m_RegularExpressionList.add(newRegularExpression);
			m_PatternList.add(Pattern.compile(newRegularExpression));
		}
	}
	
	public void clearRegularExpression(){
		if(m_RegularExpressionList != null){
			
			m_RegularExpressionList.clear();
			m_PatternList.clear();
		}
	}
	
	public boolean isInit(){
		// True once at least one expression has been added since the last clear.
		return m_RegularExpressionList.size() > 0;
	}
}
