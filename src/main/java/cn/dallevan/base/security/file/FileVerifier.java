/*
 * verify returns true for any input and readContent returns null. Each Builder method returns the
 * same builder for chaining without keeping its argument, and build creates a new FileVerifier.
 */
package cn.dallevan.base.security.file;

import cn.dallevan.base.file.AssetFile;
import cn.dallevan.base.file.FileHandle;

/**
 * 安全文件校验
 */
public class FileVerifier {

    /**
     * 校验文件内容
     * @return 校验结果
     * @throws Exception
     */
    public boolean verify(byte[] md5) throws Exception {
        return true;
    }

    /**
     * 读取文件
     * @return 读取的内容
     * @throws Exception
     */
    public byte[] readContent() throws Exception {
        return null;
    }

    /**
     * Because no option is stored, calling reset or useDefaults makes no difference to what build
     * returns.
     */
    public static class Builder {
        public Builder useDefaults() {
            return this;
        }
        public Builder withStorage(FileHandle fileName) {
            return this;
        }
        public Builder withMd5Name(String name) {
            return this;
        }
        public Builder withEncrypter(SafetyFile.FileEncrypter encrypter) {
            return this;
        }
        public Builder withOptions(AssetFile assetFile) {
            return this;
        }
        public Builder reset() {
            return this;
        }
        public FileVerifier build() {
            return new FileVerifier();
        }
    }
}
