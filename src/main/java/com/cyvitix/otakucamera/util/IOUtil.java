/*
 * Stream and cursor helpers shared by the util package: closeQuietly variants close while ignoring
 * failures, copy pumps an InputStream into an OutputStream through a 4096-byte buffer, and
 * getBytes and getString build on copy to read a whole stream into memory. IOExceptions are
 * rethrown as TomException or TomIOException, and neither copy nor the readers close the input
 * stream.
 */
package com.cyvitix.otakucamera.util;

import android.database.Cursor;

import com.cyvitix.otakucamera.exception.TomException;
import com.cyvitix.otakucamera.exception.TomIOException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * I/O関連の処理を提供するためのユーティリティクラスです
 *
 */
public final class IOUtil {
    
    /**
     * Read buffer size, BufferedOutputStream size and initial capacity of byte-array outputs
     * across IOUtil, FileUtil and HttpClientUtil.
     */
    protected static final int IO_BUFFER_SIZE = 4096;

    /**
     * コンストラクタ。
     */
    private IOUtil() {
    }

    /**
     * カーソルを安全に閉じるメソッドです。
     * 
     * @param cursor クローズするカーソル
     */
    public static void closeQuietly(Cursor cursor) {
        
        if (cursor != null) {
            // カーソル 閉じる処理
            try {
                // Any Exception from close is swallowed, not just IOException.
                cursor.close();
            } catch (Exception e) {
                // 無視
            }
        }
    }
    
    /**
     * クローズするメソッドです。
     * 
     * @param closeable close
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                // do nothing
            }
        }
    }

    /**
     * InputStream から OutputStream へ内容をコピーします。
     * 
     * @param in InputStream
     * @param out OutputStream
     * @throws TomException TomException
     */
    public static void copy(InputStream in, OutputStream out) throws TomException {
        
        BufferedOutputStream bos;
        // An already buffered stream is written directly, so data is not buffered twice.
        if (out instanceof BufferedOutputStream) {
            bos = (BufferedOutputStream) out;
        } else {
            bos = new BufferedOutputStream(out, IO_BUFFER_SIZE);
        }

        byte[] buffer = new byte[IO_BUFFER_SIZE];
        int readSize;
        try {
            while (true) {
                // read may fill fewer than 4096 bytes, and only the count it returns is written;
                // e.g. if each read fills the buffer, 10000 bytes arrive as 4096, 4096 and 1808,
                // then -1 ends the loop.
                readSize = in.read(buffer);
                if (readSize != -1) {
                    bos.write(buffer, 0, readSize);
                } else {
                    break;
                }
            }
            // Pushes the buffered tail into out; the wrapper is not closed, so out stays open for
            // the caller.
            bos.flush();
        } catch (IOException e) {
            throw new TomException(e);
        }
    }
    
    /**
     * InputStream から、byte配列で内容を取得します。
     * 
     * @param in InputStream
     * @throws TomException TomException
     * @return byte配列データ
     */
    public static byte[] getBytes(final InputStream in) throws TomException {

        final ByteArrayOutputStream out = new ByteArrayOutputStream(IOUtil.IO_BUFFER_SIZE);
        try {
            IOUtil.copy(in, out);
            out.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new TomException(e);
        } finally {
            IOUtil.closeQuietly(out);
        }        
    }
    
    /**
     * InputStream から、文字列で内容を取得します。
     * 
     * @param in InputStream
     *  @param encoding 文字列のエンコード
     * @throws TomException TomException
     * @return 文字列データ
     */
    public static String getString(final InputStream in, final String encoding) throws TomException {
        
        try {
            // The IOException caught here covers UnsupportedEncodingException from the String
            // constructor.
            return new String(IOUtil.getBytes(in), encoding);
        } catch (IOException e) {
            throw new TomIOException(e);
        }
    }
}
