/*
 * Feeds a file or stream to a Callback one line at a time, numbering the lines from zero, until
 * the input ends or onLine returns true. Every reading path ends in read(InputStreamReader,
 * Callback). That method closes the reader, calls onDone, and returns true only when all lines
 * were read without an error. readALine uses a callback that stops after the first line and
 * returns it, or returns null when the input is empty.
 */
package cn.dallevan.base.stream;

import cn.dallevan.base.utils.Check;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 按行解析文件
 */
public class LineReader {

	private static final int BUFFER_SIZE = 1024;

	/**
	 * 解析文件
	 * @param file		待解析的文件
	 * @param callback	回调
	 * @return			true			表示未被callback提前结束
	 * 					false			表示文件不存在或callback中返回了true而提前结束
	 */
	public boolean read(File file, Callback callback) {
		boolean result = false;

		// A missing file returns false without calling onDone, because the inner read is never
		// reached.
		try {
			FileReader fileReader = new FileReader(file);
			result = read(fileReader, callback);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 解析输入流
	 * @param inputStream	输入流
	 * @param callback		行解析回调
	 */
	public boolean read(InputStream inputStream, Callback callback) {
		InputStreamReader streamReader = new InputStreamReader(inputStream);
		return read(streamReader, callback);
	}

	public String readALine(InputStream inputStream){
		ReadALineCallback callback = new ReadALineCallback();
		read(inputStream, callback);
		return callback.getResult();
	}

	/**
	 * 解析输入流
	 * @param streamReader		输入流
	 * @param callback			文件解析回调
	 */
	public boolean read(InputStreamReader streamReader, Callback callback) {
		boolean result = false;
		BufferedReader  bufferedReader		= null;
		String			line				= null;
		// 行索引起始值
		int				lineIndex			= 0;

		try {
			bufferedReader				= new BufferedReader(streamReader, BUFFER_SIZE);

			while ((line = bufferedReader.readLine()) != null) {
				// The index goes up after each call, so the first line is 0. The loop stops as
				// soon as the callback returns true.
				result = notifyListener(callback, line, lineIndex++);
				if (result) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception is treated like an early stop, so the method returns false. The reader
			// is still closed in finally.
			result = true;
		} finally {
			StreamUtil.close(bufferedReader);
		}

		// onDone runs after the reader is closed, whether reading finished, was stopped early or
		// failed.
		if (callback != null) {
			callback.onDone();
		}

		// true表示未被回调提前结束，false表示回调提前结束了读取或读取出错
		return !result;
	}

	/**
	 * 通知回调
	 * @return			是否提前结束回调
	 */
	public boolean notifyListener(Callback callback, String line, int lineIndex) {
		// The callback is dereferenced without a null check. A NullPointerException here is caught
		// by read and reported as false.
		return callback.onLine(line, lineIndex);
	}

	public boolean read(String fileName, Callback callback) {
		File file = new File(fileName);
		Check.d(file.exists() && file.isFile());

		return read(file, callback);
	}

	/**
	 * 解析文件回调
	 */
	public interface Callback {
		/**
		 * 解析文件中的一行
		 * @param line      要解析的文本
		 * @param index     索引
		 * @return          true     表示提前结束解析
		 *                  false    表示继续解析
		 */
		boolean onLine(String line, int index);

		void onDone();
	}

	private static class ReadALineCallback implements Callback{

		private String mResult;

		@Override
		public boolean onLine(String line, int index) {
			mResult = line;
			return true;
		}

		@Override
		public void onDone() {

		}

		public String getResult(){
			return mResult;
		}
	}
}
