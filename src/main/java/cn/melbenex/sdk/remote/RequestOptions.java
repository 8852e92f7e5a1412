package cn.melbenex.sdk.remote;

/**
 * Extra settings a caller may hand RemoteObject2.create for its request; RemoteRequestImpl takes
 * none, so no option is defined yet.
 */
public class RequestOptions {
}
