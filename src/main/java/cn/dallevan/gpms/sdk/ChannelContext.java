package cn.dallevan.gpms.sdk;

import cn.dallevan.gpms.sdk.deps.check.ApkSignatureSchemeV2Verifier;

/**
 * What one read or write carries along: the trace of its steps and the apk's signing block.
 */
public class ChannelContext {
    private final StringBuilder trace = new StringBuilder();
    private ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo;

    public StringBuilder getTrace() {
        return trace;
    }

    public ApkSignatureSchemeV2Verifier.SignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    public void setSignatureInfo(ApkSignatureSchemeV2Verifier.SignatureInfo signatureInfo) {
        this.signatureInfo = signatureInfo;
    }
}
