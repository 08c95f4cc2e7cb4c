/*
 * Extracts a zip stream into a destination directory, one entry at a time. Before anything is
 * created, each entry's target path is resolved canonically and must stay inside the destination,
 * or extraction stops with an IOException. Directory entries are created, and file entries are
 * streamed to disk through a 4 KB buffer with any missing parents created first. Both streams are
 * closed in the finally block.
 */
package app.security;

import kr.co.rennovel.common.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor
{
	/**
	 * getCanonicalPath resolves ".." and symbolic links and drops trailing separators. With
	 * destination "/data/out/", the entry "../x" resolves to "/data/x", which does not start with
	 * "/data/out/", so the method throws.
	 */
	private static void ensureZipPathSafety(File outputFile, String destDirectory) throws Exception
	{
		// 1. 대상 디렉토리 정규화
		File destRootDir = new File(destDirectory);
		String destDirCanonicalPath = destRootDir.getCanonicalPath();

		// 2. Zip Entry Path 정규화
		String outputFilePath = outputFile.getCanonicalPath();

		// 3. Directory Traversal 여부 검사
		if(!outputFilePath.equals(destDirCanonicalPath) && !outputFilePath.startsWith(destDirCanonicalPath + File.separator))
		{
			throw new Exception("Found Zip Path Traversal Vulnerability");
		}
	}

	/**
	 * 압출파일을 풀어준다.
	 *
	 * @param inputStream 압축파일 스트림
	 * @param destDir  풀린 압출파일이 있을 경로
	 */
	public static void unzip(InputStream inputStream, String destDir) throws IOException
	{
		ZipInputStream zis = null;
		ZipEntry zipentry;
		String entryName;

		BufferedOutputStream bufferedOutputStream = null;

		try
		{
			zis = new ZipInputStream(new BufferedInputStream(inputStream));

			while((zipentry = zis.getNextEntry()) != null)
			{
				entryName = zipentry.getName();
				File file = new File(destDir + File.separator + entryName);

				//zip 내부에서 상위폴더로 나가는 조작시 파일 생성하지 않도록 처리
				try
				{
					// A failed check is converted to an IOException, which the outer catch logs
					// again before rethrowing.
					ensureZipPathSafety(file, destDir + File.separator);
				}
				catch(Exception ex)
				{
					AppConfig.logger.debug("hee7","ensureZipPathSafety check error = " + ex.getMessage());
					// The first entry outside destDir stops extraction with an error. Entries
					// already written stay on disk.
					throw new IOException(ex.getMessage());
				}

				if(zipentry.isDirectory())
				{
					file.mkdirs();
				}
				else
				{
					// Parents are created here as well, because a zip need not list a directory
					// entry before the files inside it.
					File parentDirectory = new File(file.getParent());

					if(!parentDirectory.exists())
					{
						parentDirectory.mkdirs();
					}

					if(!file.isDirectory())
					{
						int len;
						byte[] buffer = new byte[4096];
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						bufferedOutputStream = new BufferedOutputStream(fileOutputStream, buffer.length);

						// read returns -1 at the end of the current entry, not the end of the
						// archive, so each file receives only its own bytes.
						while((len = zis.read(buffer, 0, buffer.length)) != -1)
						{
							bufferedOutputStream.write(buffer, 0, len);
						}

						bufferedOutputStream.flush();
						bufferedOutputStream.close();
					}
				}
			}
		}
		catch(FileNotFoundException e)
		{
			// Errors are logged and rethrown, so the caller sees the failure.
			AppConfig.logger.error("hee", "Zip FileNotFoundException " + e.getMessage());
			throw e;
		}
		catch(IOException e)
		{
			AppConfig.logger.error("hee", "Zip IOException " + e.getMessage());
			throw e;
		}
		finally
		{
			if(bufferedOutputStream != null)
			{
				try
				{
					bufferedOutputStream.close();
				}
				catch(Exception e)
				{
					AppConfig.logger.error("hee1", "bufferedOutputStream.close fail : " + e);
				}
			}

			if(zis != null)
			{
				try
				{
					// Closing the ZipInputStream also closes the caller's inputStream.
					zis.close();
				}
				catch(Exception e)
				{
					AppConfig.logger.error("hee1", "zipInputStream.close fail : " + e);
				}
			}
		}
	}
}
