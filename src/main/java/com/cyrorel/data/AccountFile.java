/*
 * Keeps one copy of the encrypted account data in a file on external storage, under a folder path
 * built from the class constants. The constructor creates the folder and the file if they are
 * missing. getAccount reads the whole file and setAccount replaces it, and both do nothing when
 * storage is not mounted. Failures are printed and swallowed, so callers get an empty string
 * instead of an exception.
 */
package com.cyrorel.data;

import android.os.Environment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class AccountFile
{
	public static final String SNAIL_GAME = "SnailGame";
	public static final String SYSTEM = "System";
	public static final String ACCOUNT = "8a908ad6-be75-488a-9242-d251fdb0a71f.json";
	private File fold;
	private File accountFile;
	/**
	 * mkdirs and createNewFile leave an existing folder and file untouched. accountFile is
	 * assigned before createNewFile, so it is set even if creation throws.
	 */
	public AccountFile()
	{
		File sdcardFile = Environment.getExternalStorageDirectory();
	    String pathStr = sdcardFile.getPath() + "/" + SNAIL_GAME + "/" + SYSTEM;
	    fold = new File(pathStr);
	    fold.mkdirs();
	    try
	    {
	    	pathStr = fold.getPath() + "/" + ACCOUNT;
	    	accountFile = new File(pathStr);
	    	accountFile.createNewFile();
	    }
	    catch (Exception e)
		{
	    	e.printStackTrace();
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts; read-only and all other states give false.
	 */
	public static boolean sdcardExist()
	{
		boolean result = false;
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED))
		{
			result = true;
		} else
		{
			result = false;
		}
		return result;
	}


	/**
	 * 从本地配置文件中读取账号出信息
	 * @return 加密后的账号信息
	 */
	public String getAccount()
	{
		String account = "";
		if(sdcardExist())
		{
			try
			{
				FileReader fileReader = new FileReader(accountFile);
				StringBuilder accountBuilder = new StringBuilder();
				char[] buffer = new char[1024];
				int len = 0;
				// read returns -1 at end of file and may fill fewer than 1024 chars, so only the
				// first len chars of each chunk are appended.
				while((len = fileReader.read(buffer)) != -1)
				{
					accountBuilder.append(buffer, 0, len);
				}
				account = accountBuilder.toString();
				fileReader.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// A read failure gives an empty string, the same result as an empty file or
				// unmounted storage.
				account = "";
			}
		}
		return account;
	}

	/**
	 * 向本地文件中暑如账号信息
	 * @param account 要写入的账号信息，并且账号信息应该是经过加密处理过的
	 */
	public void setAccount(String account)
	{
		if(sdcardExist())
		{
			try
			{
				// FileWriter without the append flag truncates the file, so the previous content
				// is fully replaced.
				FileWriter fileWriter = new FileWriter(accountFile);
				try
				{
					fileWriter.write(account);
					fileWriter.flush();
				}
				finally
				{
					fileWriter.close();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
