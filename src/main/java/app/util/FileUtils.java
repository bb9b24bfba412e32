/*
 * Reads a whole file into a string and creates or overwrites files and directories, logging errors
 * instead of throwing.
 */
package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * 文件读写工具类
 */
public class FileUtils {

    /**
     * Reads in 4096-char chunks with the default charset. A directory, a missing file or a read
     * error returns whatever was read so far, which is empty if nothing was read.
     */
    public static String readFileToString(String path) {
        StringBuilder sb = new StringBuilder();
        File localFile = new File(path);
        if (localFile.isDirectory()) {
            Logger.log(path + ",The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(localFile);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                char[] buffer = new char[4096];
                int count;
                while ((count = buffreader.read(buffer)) != -1) {
                    sb.append(buffer, 0, count);
                }
                instream.close();
            } catch (FileNotFoundException e) {
                Logger.log(path + ",The File doesn't not exist.");
            } catch (IOException e) {
                Logger.log(e.getMessage());
            }
        }
        return sb.toString();
    }

    public static void writeFile(String data, String dirPath, String fileName) {
        // createFile makes only the last directory level; if that fails because parents are
        // missing, the exists check below creates the full parent chain with mkdirs.
        createFile(dirPath, fileName);
        String filePath = dirPath + "/" + fileName;
        RandomAccessFile raf = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes content synchronously, and setLength(0) drops any longer old
            // content, so the file holds exactly the new default-charset bytes.
            raf = new RandomAccessFile(file, "rwd");
            raf.setLength(0);
            raf.write(data.getBytes());
            raf.close();
        } catch (Exception e) {
            Logger.log("Error on write File:" + e);
        }
    }

    public static File createFile(String fileDirPath, String fileName) {
        File file = null;
        createDirectory(fileDirPath);
        try {
            file = new File(fileDirPath, fileName);
            if (!file.exists())
                file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * mkdir creates only the last path segment and does nothing when its parent is missing.
     */
    public static void createDirectory(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Logger.log(e + "");
        }
    }
}
