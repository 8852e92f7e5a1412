package cn.melbenex.sdk.remote;

/**
 * Extra settings a caller may hand RemoteObject.create for its request; RemoteRequestImpl takes
 * none, so no option is defined yet.
 */
public class RequestOptions {
}
