package cn.dallevan.app;

/**
 * The support FileProvider under the SDK's name; its authority is the package name plus
 * ".dallevan_fileprovider" and what it shares is @xml/flysdk_file_path.
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
