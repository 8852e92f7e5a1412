/*
 * Config object bound to the "schemeSettings" entry; Gson fills its list of allowed scheme
 * prefixes from schemePrefixWhiteList.
 */
package cn.dallevan.ftimpl.h5.scheme;

import cn.dallevan.base.config.ConfigObj;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@ConfigObj(value = "schemeSettings")
public class SchemeSettings {
    @Expose
    @SerializedName(value = "schemePrefixWhiteList") public List<String> prefixWhiteList;
}
