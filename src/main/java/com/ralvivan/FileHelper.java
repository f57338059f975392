/*
 * Makes a file or directory path exist with read, write and execute rights for all users and
 * system:system ownership, falling back to shell commands when java.io.File calls fail. ensureFile
 * prepares the parent chain through ensureDirectoryPath, which collects unusable ancestors and
 * passes them top-down to createDirectory. createDirectory builds one level and then re-checks
 * existence, type and permissions. The boolean flags decide whether an entry of the wrong type is
 * replaced or reported.
 */
package com.ralvivan;

import com.ralvivan.support.util.LogUtils;
import com.ralvivan.support.util.ShellExecutor;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileHelper
{

	private static final String LOG_TAG = "Data2";
	
	private static final File ROOT_DIR = new File("/");

	/**
	 * Quotes the absolute path for the shell, turning each embedded quote into '\'' so /tmp/it's
	 * becomes '/tmp/it'\''s'.
	 */
	private static String quoted(final File path)
	{
		return "'" + path.getAbsolutePath().replace("'", "'\\''") + "'";
	}
	
	 public static void ensureFile(final File dstPath) throws IOException
	 {
		 ensureFile(dstPath, false);
	 }

	 /**
	  * The update flag is passed on, so a blocking non-directory ancestor is only replaced when
	  * updateFileEvenExist is true.
	  */
	 static void ensureFile(final File dstPath, boolean updateFileEvenExist) throws IOException
	{
		/* -------------------------------1-------------------------------- 先确保父目录存在（根据入口参数是否允许进行更新） -------------------------------1-------------------------------- */

		ensureDirectoryPath(dstPath.getParentFile(), updateFileEvenExist);

		/* -------------------------------2-------------------------------- 确保文件存在 -------------------------------2-------------------------------- */

		if (!dstPath.exists())
		{ // 目标文件不存在 ，则新建一个
			// The shell runs only if createNewFile returns false and the path is still not a
			// regular file; otherwise the Java setters are used.
			if (!dstPath.createNewFile() && !dstPath.isFile())
			{ // 此处创建文件失败，该文件非应有的类型，且文件不存在（被删除），或者既不存在（被删），又不是一个正常的文件(未知的问题),则使用shell
				// touch 创建一个
				ShellExecutor.execute(" touch " + quoted(dstPath));// 若文件删除后，自己已经锁死，不能再次创建。
				
				ShellExecutor.execute(" chmod 777 " + quoted(dstPath));
				
			}// 此时 dstPath.isFile()一定能返回true
			else if (!dstPath.setExecutable(true, false) || !dstPath.setReadable(true, false) || !dstPath.setWritable(true, false))
				ShellExecutor.execute(" chmod 777 " + quoted(dstPath));// 设置失败后 使用shell设置
			
			ShellExecutor.execute(" chown system:system " + quoted(dstPath));
		}
		else if (!dstPath.isFile())
		{ // 目标存在，但非文件
			// An existing non-file entry is an error unless updating is allowed, in which case it
			// is removed recursively and recreated.
			if (!updateFileEvenExist)
				throw new IOException("not a directory");
			ShellExecutor.execute(" rm -rf " + quoted(dstPath));
			if (!dstPath.createNewFile() && !dstPath.isFile())
			{ // 此处创建文件失败，该文件非应有的类型，且文件不存在（被删除），或者既不存在（被删），又不是一个正常的文件(未知的问题),则使用shell
				// touch 创建一个
				ShellExecutor.execute(" touch " + quoted(dstPath));// 若文件删除后，自己已经锁死，不能再次创建。
				
				ShellExecutor.execute(" chmod 777 " + quoted(dstPath));
				
			}// 此时 dstPath.isFile()一定能返回true
			else if (!dstPath.setExecutable(true, false) || !dstPath.setReadable(true, false) || !dstPath.setWritable(true, false))
				ShellExecutor.execute(" chmod 777 " + quoted(dstPath));// 设置失败后 使用shell设置
			ShellExecutor.execute(" chown system:system " + quoted(dstPath));
		}
		else if (!dstPath.canRead() || !dstPath.canWrite() || !dstPath.canExecute())
		{ // 目标文件不可读写执行
			ShellExecutor.execute(" chmod 777 " + quoted(dstPath));
			ShellExecutor.execute(" chown system:system " + quoted(dstPath));
		}
	}

	 public static void ensureDirectoryPath(final File dstPath) throws IOException
	{
		ensureDirectoryPath(dstPath, false);
	}

	 static void ensureDirectoryPath(final File dstPath, boolean updateDirectoryEvenExist) throws IOException
	{
		// Null and root are rejected, so root is never created or changed.
		if (dstPath == null)
			throw new IllegalArgumentException();
		if (dstPath.equals(ROOT_DIR))
			throw new IllegalArgumentException();
		LogUtils.logVerbose("Data2", "confirmDirectory:" + dstPath.getAbsolutePath());
		// 先把整个路径的父目录遍历，这一步要求存在的父目录可读可写可执行
		ArrayList<File> paths = new ArrayList<File>();
		paths.add(0, dstPath);
		File parent = dstPath.getParentFile();

		// Prepends each ancestor that is missing, not a directory or not searchable, giving
		// top-down order; for /a/b/c/d with only /a/b usable the list is [/a/b/c, /a/b/c/d]. The
		// target is always included.
		while (!ROOT_DIR.equals(parent) && (!parent.exists() || !parent.isDirectory() || !parent.canExecute()))
		{// 父目录不存在、非目录或不可执行，则加入待创建列表
			paths.add(0, parent);
			LogUtils.logVerbose("Data2", "add path:" + parent.getAbsolutePath());
			parent = parent.getParentFile();
		}

		// 从上到下依次创建所有路径
		while(!paths.isEmpty())
		{
			// Parents are created before children, as createDirectory requires; a direct child of
			// root in the list makes it throw.
			createDirectory(paths.remove(0), updateDirectoryEvenExist);
		}
	}
	
	/**
	 * 目标路径创建目录，条件是父级目录存在且为目录
	 */
	static void createDirectory(final File dstPath, boolean updateEvenExist) throws IOException
	{
		if (dstPath == null)
			throw new IllegalArgumentException();
		if (dstPath.equals(ROOT_DIR))
			throw new IllegalArgumentException("destination directory is " + ROOT_DIR + ",destination :" + dstPath.getAbsolutePath());
		File parent = dstPath.getParentFile();
		if (parent.equals(ROOT_DIR))
			throw new IllegalArgumentException("destination parent directory is " + ROOT_DIR + ",destination :" + dstPath.getAbsolutePath());
		if (!parent.exists())
		{
			throw new IllegalStateException("destination parent directory exists ,destination :" + dstPath.getAbsolutePath());
		}
		if (!parent.isDirectory())
			throw new IllegalStateException("destination parent is not a directory,destination :" + dstPath.getAbsolutePath());

		if (!dstPath.exists())
		{// 路径不存在
			// On mkdir failure the shell creates the directory with mode 777; on success the
			// setter results are ignored until the final checks.
			if (!dstPath.mkdir())
			{
				ShellExecutor.execute(" mkdir " + quoted(dstPath));
				ShellExecutor.execute(" chmod 777 " + quoted(dstPath));
			} else
			{
				dstPath.setReadable(true, false);
				dstPath.setWritable(true, false);
				dstPath.setExecutable(true, false);
			}
			
			ShellExecutor.execute(" chown system:system " + quoted(dstPath));
		} // 非目录，删除
		else if (!dstPath.isDirectory())
		{// 存在但非目录，仅在允许更新时删除重建
			// A non-directory is replaced only with updateEvenExist; a failed delete falls back to
			// rm -f, and a survivor raises IOException.
			if (!updateEvenExist)
				throw new IOException("destination parent is not a directory,destination :" + dstPath.getAbsolutePath());

			if (!dstPath.delete())
			{// 删除失败，则使用shell删除
				ShellExecutor.execute(" rm -f " + quoted(dstPath));
				if (dstPath.exists()) // 删除还是失败
					throw new IOException("destination cannot be removed by SenterAgent,destination :" + dstPath.getAbsolutePath());
			}
			// 当前路径已被删除，则重建
			if (!dstPath.mkdir())
			{// 创建失败，则使用shell创建
				ShellExecutor.execute(" mkdir " + quoted(dstPath));
				ShellExecutor.execute(" chmod 777 " + quoted(dstPath));
			}
			ShellExecutor.execute(" chown system:system " + quoted(dstPath));
		}

		/* --------------------------------------------------------------------------------------------------- 再次判断 ，用户所见即所得 原则
		 * --------------------------------------------------------------------------------------------------- */
		if (!dstPath.exists())
			throw new IllegalStateException("destination is not exists ,destination :" + dstPath.getAbsolutePath());

		if (dstPath.isFile())
			throw new IllegalStateException("destination is not a directory,destination :" + dstPath.getAbsolutePath());
		if (!dstPath.isDirectory())
			throw new IllegalStateException("destination is not a directory,destination :" + dstPath.getAbsolutePath());
		// Each permission tries the Java setter first; only if it fails does chmod 777 run, after
		// which a still-missing permission throws.
		if (!dstPath.canRead() && !dstPath.setReadable(true, false))
		{
			ShellExecutor.execute("chmod 777 " + quoted(dstPath));
			if (!dstPath.canRead())
				throw new IllegalStateException("destination cannot change mode to 777,destination :" + dstPath.getAbsolutePath());
		}
		if (!dstPath.canWrite() && !dstPath.setWritable(true, false))
		{
			ShellExecutor.execute("chmod 777 " + quoted(dstPath));
			if (!dstPath.canWrite())
				throw new IllegalStateException("destination cannot change mode to 777,destination :" + dstPath.getAbsolutePath());
		}
		if (!dstPath.canExecute() && !dstPath.setExecutable(true, false))
		{
			ShellExecutor.execute("chmod 777 " + quoted(dstPath));
			if (!dstPath.canExecute())
				throw new IllegalStateException("destination cannot change mode to 777,destination :" + dstPath.getAbsolutePath());
		}
	}

}
