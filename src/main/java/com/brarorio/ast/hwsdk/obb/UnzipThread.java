/*
 * Extracts the obb zip into the directory that holds it, on whatever thread runs it, and reports
 * through UnzipProgressListener. run first sums the uncompressed entry sizes with ZipFile to get a
 * total, then streams entries with ZipInputStream. Files are written under the obb's parent
 * directory, and entries that resolve outside it are skipped. Progress is the bytes written so far
 * as a percentage of that total. The status flag, cleared by setStatus from another thread, stops
 * both the copy loop and the entry loop. After a stop, no listener method is called.
 */
package com.brarorio.ast.hwsdk.obb;

import android.content.Context;
import android.os.Environment;

import com.brarorio.ast.hwsdk.config.AstObbConfig;
import com.brarorio.ast.hwsdk.listener.UnzipProgressListener;
import com.brarorio.ast.hwsdk.util.EventUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipThread implements Runnable {
    private Context context;
    private UnzipProgressListener unzipProgressListener;
    /**
     * Cleared from the UI thread and read by the worker, so it is volatile.
     */
    private volatile boolean status = true;

    public UnzipThread(UnzipProgressListener unzipProgressListener, Context context) {
        this.unzipProgressListener = unzipProgressListener;
        this.context = context;
    }

    /**
     * Passing false is how a running extraction is stopped; nothing in this class sets it back to
     * true.
     */
    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public void run() {

        try {
            EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "start");

            String obbFilePath = getObbFilePath(context);
            File obbFile = new File(obbFilePath);
            long totalSize;
            //获取文件解压后的真实大小
            totalSize = getZipTrueSize(obbFilePath);

            //获得扩展接的存放目录
            String parent = obbFile.getParent();
            //创建目录
            createDirectoryIfNeeded(parent);
            long currentProgress = 0;

            try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(obbFile));) {
                //先获取ZipEntry对象，接着遍历获取具体的包对象。
                ZipEntry entry;
                while ((entry = zipInputStream.getNextEntry()) != null) {

                    String filename = entry.getName();
                    File file = new File(parent, filename);
                    // zip漏洞检查
                    if (!file.getCanonicalPath().startsWith(new File(parent).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    //判断下该文件是文件夹还是目录。
                    if (entry.isDirectory()) {//如果是目录。
                        //目录条目以"/"结尾，去掉末尾的"/"再创建目录
                        String newDir = filename.substring(0, filename.length() - 1);
                        //可创建多个目录。
                        new File(parent + File.separator + newDir).mkdirs();
                    } else {//如果是文件
                        //创建文件。
                        File newFile = new File(parent + File.separator + filename);
                        //创建父目录
                        createDirectoryIfNeeded(newFile.getParent());
                        // An existing file is kept, and the FileOutputStream below truncates it
                        // before writing.
                        newFile.createNewFile();
                        //接着解压缩，写入的内容到文件里面去。
                        try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {

                            byte[] buffer = new byte[1024 * 1024];
                            int len = -1;
                            // status is checked after each read, so on a stop the bytes just read
                            // are not written and the file is left partial.
                            while ((len = zipInputStream.read(buffer)) != -1 && status) {
                                currentProgress = currentProgress + len;
                                // Multiplying before dividing in long keeps precision: 30 MB
                                // written of 120 MB total gives 25. A report goes out for each
                                // buffer of up to 1 MB.
                                int progress = (int) (currentProgress * 100 / totalSize);
                                unzipProgressListener.progress(progress);
                                fileOutputStream.write(buffer, 0, len);
                                fileOutputStream.flush();
                            }
                        }
                    }
                    // Checked after every entry, so a stop also ends the outer loop.
                    if (!status) {
                        break;
                    }
                }
            }
            if (status) {
                EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "finish");
                unzipProgressListener.success();
            } else {
                EventUtil.log("unzipObb", AstObbConfig.obbVersionCode, "cancel");
            }
        } catch (IOException e) {
            EventUtil.errorLog("unzipException", e);
            unzipProgressListener.fail("unzip obb error:" + e.getMessage());
        }
    }

    /**
     * For package p and obbVersionCode v, the path is <external
     * storage>/Android/obb/p/main.v.p.obb.
     */
    public static String getObbFilePath(Context context) {

        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName() +
                File.separator + "main." + AstObbConfig.obbVersionCode + "." + context.getPackageName() + ".obb";
    }

    public void createDirectoryIfNeeded(String directory) {
        File direct = new File(directory);
        if (!direct.exists() || !direct.isDirectory()) {
            direct.mkdirs();
        }
    }

    /**
     * Adds the uncompressed size that each entry records in the central directory.
     */
    public long getZipTrueSize(String zipPath) throws IOException {
        long size = 0;
        try (ZipFile zf = new ZipFile(zipPath);) {
            Enumeration<? extends ZipEntry> e = zf.entries();
            while (e.hasMoreElements()) {
                size += e.nextElement().getSize();
            }
        }
        return size;
    }
}
