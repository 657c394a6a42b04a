package com.cyvitix.otakucamera.util;

import com.cyvitix.otakucamera.exception.TomException;
import com.cyvitix.otakucamera.exception.TomIOException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ファイル関連のユーティリティクラス
 *
 */
public final class FileUtil {

    /**
     * コンストラクタ
     */
    private FileUtil() {

    }
    
    /**
     * ファイルからbytes取得します。
     * 
     * @param file File
     * @return bytes
     * @throws TomException TomException
     * @throws TomIOException TomIOException
     */
    public static byte[] getBytes(final File file) throws TomException {
        // The whole file is held in memory. Both streams are closed in finally even when the copy
        // fails, and errors while closing are ignored.
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream(IOUtil.IO_BUFFER_SIZE);
            IOUtil.copy(fis, baos);
            baos.flush();
            return baos.toByteArray();            
        } catch (IOException e) {
            // This mainly catches a missing or unreadable file. Read and write errors inside
            // IOUtil.copy already arrive as TomException and pass through unchanged.
            throw new TomIOException(e);
        } finally {
            IOUtil.closeQuietly(fis);
            IOUtil.closeQuietly(baos);
        }        

    }
    
    /**
     * Stringを取得します。
     * 
     * @param file ファイル
     * @param encoding エンコード
     * @return 文字列
     * @throws TomException TomException
     * @throws TomIOException TomIOException
     */
    public static String getString(final File file, final String encoding) throws TomException {
        try {
            return new String(getBytes(file), encoding);
        } catch (IOException e) {
            // Thrown when the encoding name is not supported.
            throw new TomIOException(e);
        }
    }
    
    /**
     * InputStreamからコピーします。
     *  
     * @param in InputStream
     * @param file ファイル
     * @throws TomException TomException
     * @throws TomIOException TomIOException
     */
    public static void write(final InputStream in, final File file) throws TomException {
        FileOutputStream fos = null;
        try {
            // Opening the file truncates any existing content, and the parent directory must
            // already exist. Only the file stream is closed here; the caller still owns and must
            // close in.
            fos = new FileOutputStream(file);
            IOUtil.copy(in, fos);
            fos.flush();
        } catch (IOException e) {
            throw new TomIOException(e);
        } finally {
            IOUtil.closeQuietly(fos);
        }        

    }
    
    /**
     * 指定のbytesデータを出力します。
     * 
     * @param bytes bytesデータ
     * @param file 出力されるファイル
     * @throws TomException TomException
     * @throws TomIOException TomIOException
     */
    public static void write(final byte[] bytes, final File file) throws TomException {
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(bytes);
            FileUtil.write(bais, file);
        } finally {
            IOUtil.closeQuietly(bais);
        }        

    }
    
    /**
     * 指定の文字列を出力します。
     * 
     * @param str 出力される文字列
     * @param file 出力されるファイル
     * @throws TomException TomException
     * @throws TomIOException TomIOException
     */
    public static void write(final String str, final String encoding, final File file) throws TomException {
        try {
            // str must not be null. An unsupported encoding is reported as TomIOException.
            FileUtil.write(str.getBytes(encoding), file);
        } catch (IOException e) {
            throw new TomIOException(e);
        }        

    }    
    
}
