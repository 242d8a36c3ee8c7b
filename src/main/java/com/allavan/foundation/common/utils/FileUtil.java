/*
 * Static file-system operations (rename, list, copy, move, delete, read, write) work on path
 * strings and are built on commons-io. Each public method first rejects blank arguments through
 * checkStringParams, checks its source with checkFile or checkDir, and prepares its target with
 * createFile or mkDirs. It then performs the operation, turning IOException and false return
 * values into EOSRuntimeException with a message code and a path or message. Moves are a copy
 * followed by a delete of the source. The filter-based methods share createFileFilter, which skips
 * subdirectories and any names ending in the given comma-separated suffixes.
 */
package com.allavan.foundation.common.utils;

import com.allavan.system.annotation.Bizlet;
import com.allavan.system.exception.EOSRuntimeException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.OrFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

@Bizlet("File operating tools,this tools doesn't mandatory to create or delete file.")
public class FileUtil {

  public FileUtil() {
    super();
  }

  @Bizlet("Rename file")
  public static void renameFile(String filePath, String newFileName) {
    // Names and values are matched by index, so the first blank value raises 24000001 naming that
    // parameter.
    checkStringParams(new String[] { "filePath", "newFileName" }, new String[] {
        filePath, newFileName });
    File srcFile = new File(filePath);
    checkFile(srcFile);

    // The new name is resolved against the source's parent, so the file stays in its directory;
    // for a bare file name getParent() is null and the new File is resolved like the name alone.
    File destFile = new File(srcFile.getParent(), newFileName);

    // renameTo reports failure by returning false rather than throwing, so the result must be
    // checked here.
    if (!srcFile.renameTo(destFile)) {
      throw new EOSRuntimeException("24000006",
          new String[] { destFile.getAbsolutePath() });
    }
  }

  @Bizlet("List files which meet the condition in the directory.")
  public static String[] listFilesByFilter(String dirPath,
      String ignoreFileSuffixes) {
    checkStringParams(new String[] { "dirPath" }, new String[] { dirPath });
    File dir = new File(dirPath);
    checkDir(dir);

    // Returns bare names relative to dirPath, excluding subdirectories and ignored suffixes;
    // File.list returns null if the directory cannot be read.
    return dir.list(createFileFilter(ignoreFileSuffixes));
  }

  @Bizlet("Copy files to the specified path, the parameter can be specified file or directory")
  public static void smartCopyFile(String srcFilePath, String destPath) {
    checkStringParams(new String[] { "srcFilePath", "destPath" },
        new String[] { srcFilePath, destPath });
    // The destination counts as a file only if it already exists as a regular file; checkFile's
    // exception is used as the probe. A missing path is treated as a directory, so for a destPath
    // of out/a.txt that does not exist, a directory named a.txt is created and the source is
    // copied into it.
    boolean destPathIsFile = false;
    File destFile = new File(destPath);
    try {
      checkFile(destFile);
      destPathIsFile = true;
    } catch (EOSRuntimeException e) {

    }
    if (destPathIsFile) {
      copyFile(srcFilePath, destPath);
    } else {
      copyFileToDir(srcFilePath, destPath);
    }
  }

  @Bizlet("Copy file to the specified path")
  public static void copyFile(String srcFilePath, String destFilePath) {

    checkStringParams(new String[] { "srcFilePath", "destFilePath" },
        new String[] { srcFilePath, destFilePath });

    File srcFile = new File(srcFilePath);
    checkFile(srcFile);

    File destFile = new File(destFilePath);
    // createFile makes missing parent directories and an empty target, and raises 24000005 if the
    // target exists but is a directory.
    createFile(destFile);

    try {
      // An existing target file is overwritten.
      FileUtils.copyFile(srcFile, destFile);
    } catch (IOException e) {
      throw new EOSRuntimeException("24000006",
          new String[] { e.getMessage() }, e);
    }

  }

  @Bizlet("Copy file to the specified directory")
  public static void copyFileToDir(String srcFilePath, String destDirPath) {
    checkStringParams(new String[] { "srcFilePath", "destDirPath" },
        new String[] { srcFilePath, destDirPath });

    File srcFile = new File(srcFilePath);
    checkFile(srcFile);

    File destDir = new File(destDirPath);
    // mkDirs creates the directory if missing and raises 24000002 if a non-directory already
    // occupies the path.
    mkDirs(destDir);

    try {
      FileUtils.copyFileToDirectory(srcFile, destDir);
    } catch (IOException e) {
      throw new EOSRuntimeException("24000006",
          new String[] { e.getMessage() }, e);
    }

  }

  @Bizlet("Copy file which meet the conditions to the specified directory")
  public static void copyFilesByFilter(String srcDirPath, String destDirPath,
      String ignoreFileSuffixes) {

    checkStringParams(new String[] { "srcDirPath", "destDirPath" },
        new String[] { srcDirPath, destDirPath });

    File srcDir = new File(srcDirPath);
    checkDir(srcDir);

    File destDir = new File(destDirPath);
    mkDirs(destDir);

    // Only top-level regular files pass the filter; subdirectories are neither copied nor
    // descended into.
    String[] fileNames = srcDir.list(createFileFilter(ignoreFileSuffixes));
    // The loop stops at the first failure, so files copied before it stay in the destination.
    for (String fileName : fileNames) {
      try {
        FileUtils.copyFileToDirectory(new File(srcDir, fileName), destDir);
      } catch (IOException e) {
        throw new EOSRuntimeException("24000006",
            new String[] { e.getMessage() }, e);
      }
    }

  }

  @Bizlet("Copy the contents of directory to the specified directory")
  public static void copyDir(String srcDirPath, String destDirPath) {
    checkStringParams(new String[] { "srcDirPath", "destDirPath" },
        new String[] { srcDirPath, destDirPath });

    File srcDir = new File(srcDirPath);
    checkDir(srcDir);

    File destDir = new File(destDirPath);
    mkDirs(destDir);
    try {
      // Merges the contents of srcDir into destDir, while copyDirToDir below creates
      // destDir/<srcDir name> instead.
      FileUtils.copyDirectory(srcDir, destDir);
    } catch (IOException e) {
      throw new EOSRuntimeException("24000006",
          new String[] { e.getMessage() }, e);
    }

  }

  @Bizlet("Copy the  directory to the specified directory  as a subdirectory")
  public static void copyDirToDir(String srcDirPath, String destDirPath) {
    checkStringParams(new String[] { "srcDirPath", "destDirPath" },
        new String[] { srcDirPath, destDirPath });

    File srcDir = new File(srcDirPath);
    checkDir(srcDir);
    File destDir = new File(destDirPath);
    mkDirs(destDir);

    try {
      FileUtils.copyDirectoryToDirectory(srcDir, destDir);
    } catch (IOException e) {
      throw new EOSRuntimeException("24000006",
          new String[] { e.getMessage() }, e);
    }
  }

  @Bizlet("Copying large files (over 2G) to the specified directory")
  public static void copyLargeFileToDir(String srcFilePath, String destDirPath) {
    checkStringParams(new String[] { "srcFilePath", "destDirPath" },
        new String[] { srcFilePath, destDirPath });

    // The source is only checked inside copyLargeFile, after mkDirs has run, so a missing source
    // still leaves the destination directory created.
    File srcFile = new File(srcFilePath);
    File destDir = new File(destDirPath);
    mkDirs(destDir);
    // The copy keeps the source's file name inside the destination directory.
    File destFile = new File(destDir, srcFile.getName());
    copyLargeFile(srcFilePath, destFile.getAbsolutePath());
  }

  @Bizlet("Copying large files (over 2G) to the specified directory")
  public static void copyLargeFile(String srcFilePath, String destFilePath) {

    checkStringParams(new String[] { "srcFilePath", "destFilePath" },
        new String[] { srcFilePath, destFilePath });
    File srcFile = new File(srcFilePath);
    checkFile(srcFile);
    File destFile = new File(destFilePath);
    // The target is created empty if missing; an existing one is truncated when the output stream
    // opens.
    createFile(destFile);
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      inputStream = new FileInputStream(srcFile);
    } catch (FileNotFoundException e) {
      throw new EOSRuntimeException("24000003",
          new String[] { srcFile.getAbsolutePath() }, e);
    }
    try {
      outputStream = new FileOutputStream(destFile);
    } catch (FileNotFoundException e) {
      // The input stream is already open here, so it must be closed before throwing.
      closeCloseable(inputStream);
      throw new EOSRuntimeException("24000003",
          new String[] { destFile.getAbsolutePath() }, e);
    }
    try {
      // IOUtils.copyLarge copies in chunks and counts bytes in a long, which is what lets files
      // beyond the int range of about 2 GB be copied; both streams are closed in finally whether
      // or not the copy fails.
      IOUtils.copyLarge(inputStream, outputStream);
    } catch (IOException e) {
      throw new EOSRuntimeException("24000006",
          new String[] { e.getMessage() }, e);
    } finally {
      closeCloseable(inputStream);
      closeCloseable(outputStream);
    }
  }

  @Bizlet("Delete the contents of the specified path, the path can be specified file or directory.")
  public static void delete(String path) {
    checkStringParams(new String[] { "path" }, new String[] { path });
    // Uses the same checkFile probe as smartCopyFile: anything that is not an existing regular
    // file goes to deleteDir, and deleteDir returns silently when the path does not exist.
    boolean pathIsFile = false;
    File pathFile = new File(path);
    try {
      checkFile(pathFile);
      pathIsFile = true;
    } catch (EOSRuntimeException e) {

    }
    if (pathIsFile) {
      deleteFile(path);
    } else {
      deleteDir(path);
    }
  }

  @Bizlet("Delete the specified directory")
  public static void deleteDir(String dirPath) {

    checkStringParams(new String[] { "dirPath" }, new String[] { dirPath });

    File dirFile = new File(dirPath);
    // A missing directory is a no-op, so repeated deletes do not fail.
    if (!dirFile.exists()) {
      return;
    }
    checkDir(dirFile);

    try {
      // Removes the directory itself together with everything beneath it.
      FileUtils.deleteDirectory(dirFile);
    } catch (IOException e) {
      throw new EOSRuntimeException("24000006",
          new String[] { e.getMessage() }, e);
    }

  }

  @Bizlet("Delete the specified file")
  public static void deleteFile(String filePath) {
    checkStringParams(new String[] { "filePath" }, new String[] { filePath });
    File file = new File(filePath);
    // A missing file is a no-op.
    if (!file.exists()) {
      return;
    }
    checkFile(file);
    // File.delete signals failure only through its return value.
    if (!file.delete()) {
      throw new EOSRuntimeException("24000006",
          new String[] { file.getAbsolutePath() });
    }
  }

  @Bizlet("Delete the  files which meet the conditions")
  public static void deleteFilesByFilter(String dirPath, String ignoreFileSuffixes) {
    checkStringParams(new String[] { "dirPath" }, new String[] { dirPath });

    File dir = new File(dirPath);
    checkDir(dir);
    // Deletes only top-level regular files that pass the filter, stopping at the first one that
    // cannot be deleted; earlier deletions remain.
    String[] fileNames = dir.list(createFileFilter(ignoreFileSuffixes));
    for (String fileName : fileNames) {
      File file = new File(dir,fileName);
      if (!file.delete()) {
        throw new EOSRuntimeException("24000006",
            new String[] { file.getAbsolutePath() });
      }
    }

  }

  @Bizlet("Move directory")
  public static void moveDir(String srcDirPath, String destDirPath) {
    // If the copy throws, the delete is never reached and the source is left intact; the copy
    // merges into any existing destination contents.
    copyDir(srcDirPath, destDirPath);
    deleteDir(srcDirPath);
  }
  
  @Bizlet("Move the  directory to the specified directory  as a subdirectory")
  public static void moveDirToDir(String srcDirPath, String destDirPath) {
    copyDirToDir(srcDirPath, destDirPath);
    deleteDir(srcDirPath);
  }
  
  @Bizlet(" Move file")
  public static void moveFileToDir(String srcFilePath, String destDirPath) {
    copyFileToDir(srcFilePath, destDirPath);
    deleteFile(srcFilePath);
  }

  @Bizlet(" Move the  files which meet the conditions")
  public static void moveFilesByFilter(String srcDirPath, String destDirPath,
      String ignoreFileSuffixes) {
    // Using the same suffix list for both steps means the delete targets the same names the copy
    // took, as long as the source directory does not change in between.
    copyFilesByFilter(srcDirPath, destDirPath, ignoreFileSuffixes);
    deleteFilesByFilter(srcDirPath, ignoreFileSuffixes);
  }

  @Bizlet("Read the file into  string.")
  public static String readFile(String filePath, String encoding) {
    checkStringParams(new String[] { "filePath" }, new String[] { filePath });
    File file = new File(filePath);
    checkFile(file);
    if (StringUtil.isBlank(encoding)) {
      // A blank encoding falls back to the JVM's file.encoding system property.
      encoding = System.getProperty("file.encoding");
    }
    try {
      return FileUtils.readFileToString(file, encoding);
    } catch (IOException e) {
      throw new EOSRuntimeException("24000006",
          new String[] { e.getMessage() }, e);
    }

  }

  @Bizlet("Write string into file")
  public static void writeFile(String filePath, String data, String encoding) {
    checkStringParams(new String[] { "filePath" }, new String[] { filePath });
    File file = new File(filePath);
    // Creates the file and its parent directories if needed, and rejects a path that is an
    // existing directory.
    createFile(file);
    if (StringUtil.isBlank(encoding)) {
      encoding = System.getProperty("file.encoding");
    }
    if (data == null) {
      // A null value is written as an empty string, which still empties an existing file.
      data = "";
    }
    try {
      // Replaces the file's contents rather than appending.
      FileUtils.writeStringToFile(file, data, encoding);
    } catch (IOException e) {
      throw new EOSRuntimeException("24000006",
          new String[] { e.getMessage() }, e);
    }
  }

  /**
   * Returns true only when this call created the directory, and false when it already existed as a
   * directory or mkdirs failed. It throws 24000002 when a non-directory occupies the path. Callers
   * ignore the result.
   */
  private static boolean mkDirs(File dir) throws EOSRuntimeException {
    if (!dir.exists()) {
      return dir.mkdirs();
    }
    if (!dir.isDirectory()) {
      throw new EOSRuntimeException("24000002",
          new String[] { dir.getAbsolutePath() });
    }
    return false;
  }

  /**
   * Raises 24000003 when the path does not exist and 24000002 when it exists but is not a
   * directory.
   */
  private static void checkDir(File dir) throws EOSRuntimeException {
    if (!dir.exists()) {
      throw new EOSRuntimeException("24000003",
          new String[] { dir.getAbsolutePath() });
    }
    if (!dir.isDirectory()) {
      throw new EOSRuntimeException("24000002",
          new String[] { dir.getAbsolutePath() });
    }
  }

  /**
   * For a missing path, creates parent directories and an empty file and returns the createNewFile
   * result. An existing regular file is left untouched and false is returned. An existing non-file
   * raises 24000005.
   */
  private static boolean createFile(File file) throws EOSRuntimeException {

    if (!file.exists()) {
      // a bare file name has no parent directory to create
      File parentDir = file.getParentFile();
      if (parentDir != null) {
        // If the parents cannot be created, createNewFile fails with an IOException, which becomes
        // 24000006.
        parentDir.mkdirs();
      }
      try {
        return file.createNewFile();
      } catch (IOException e) {
        throw new EOSRuntimeException("24000006",
            new String[] { e.getMessage() }, e);
      }
    } else {
      if (!file.isFile()) {
        throw new EOSRuntimeException("24000005",
            new String[] { file.getAbsolutePath() });
      }
    }
    return false;

  }

  /**
   * Raises 24000003 for a missing path and 24000005 for anything that is not a regular file;
   * smartCopyFile and delete rely on this exception to tell files from other paths.
   */
  private static void checkFile(File file) throws EOSRuntimeException {
    if (!file.exists()) {
      throw new EOSRuntimeException("24000003",
          new String[] { file.getAbsolutePath() });
    }
    if (!file.isFile()) {
      throw new EOSRuntimeException("24000005",
          new String[] { file.getAbsolutePath() });
    }
  }

  /**
   * The loop is bounded by paramValues, so paramNames must be at least as long and in the same
   * order.
   */
  private static void checkStringParams(String[] paramNames,
      String[] paramValues) {
    for (int i = 0; i < paramValues.length; i++) {
      if (StringUtil.isBlank(paramValues[i])) {
        throw new EOSRuntimeException("24000001",
            new String[] { paramNames[i] });
      }
    }

  }

  /**
   * Builds NOT(directory OR ends-with-any-suffix). For ".bak,.tmp" the filter accepts a.txt but
   * rejects b.tmp and every subdirectory. split does not trim, so ".bak, .tmp" yields " .tmp" with
   * a leading space, and SuffixFileFilter matches case-sensitively by default.
   */
  private static IOFileFilter createFileFilter(String ignoreFileSuffixes) {
    List<IOFileFilter> filters = new ArrayList<IOFileFilter>();
    filters.add(DirectoryFileFilter.INSTANCE);
    if (!StringUtil.isBlank(ignoreFileSuffixes)) {
      String[] ignoreFileSuffixArray = ignoreFileSuffixes.split(",");
      // A value made only of commas, such as ",", splits to an empty array, leaving just the
      // directory exclusion.
      if (ignoreFileSuffixArray.length > 0) {
        filters.add(new SuffixFileFilter(ignoreFileSuffixArray));
      }
    }
    return new NotFileFilter(new OrFileFilter(filters));
  }

  /**
   * Ignores null and swallows close errors so cleanup never masks the original outcome.
   */
  private static void closeCloseable(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {

      }

    }
  }
}
