/*
 * Keeps a process-wide file cache under the friends video directory, opened through DiskCache with
 * a 200 MiB limit when enough space is free. Opening, adding, flushing and clearing all
 * synchronize on lock, which ClearCacheTask also holds while it closes and reopens the cache.
 * Files are stored by copying their bytes into a new entry and committing it.
 */
package com.quavovo.kushow.util;

import android.util.Log;

import com.quavovo.kushow.task.ExecutorManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WorksCache {
	/**
	 * It is volatile so the double-checked locking in getInstance hands out only a fully
	 * constructed instance.
	 */
	private static volatile WorksCache instance;
	private static final File cacheDir = new File(PathUtils.getFriendsVideoDir());
	
	DiskCache diskCache;
	final Object lock = new Object();
	/**
	 * Starts true, and each initDiskCache ends by setting it false; ClearCacheTask sets it true
	 * again while resetting.
	 */
	boolean initializing = true;

	private WorksCache() {
		initDiskCache();
	}

	public static WorksCache getInstance() {
		if (null == instance) {
			synchronized (WorksCache.class) {
				if (null == instance) {
					instance = new WorksCache();
				}
			}
		}

		return instance;
	}

	public void initDiskCache() {
		synchronized (lock) {

			if (diskCache == null || diskCache.isClosed()) {
				File directory = cacheDir;
				
				if (directory != null) {
					if (!directory.exists()) {
						directory.mkdirs();
					}
					
					// More than 209,715,200 usable bytes are needed. Otherwise, or if open throws,
					// no cache is opened; while diskCache is null, adds return false, flush does
					// nothing and getCacheSize returns null.
					if (availableSpace(directory) > 200 * 1024 * 1024L) {
						try {
							diskCache = DiskCache.open(directory, 1, 1, 200 * 1024 * 1024L);
						} catch (IOException e) {
							Log.e("WorksCache", "initDiskCache - " + e);
						}
					}
				}
			}

			// Runs even when no cache opened, and notifyAll wakes any thread waiting on lock.
			initializing = false;
			lock.notifyAll();
		}
	}

	public boolean addBitmapToCache(File file) {
		if (file != null && file.exists()) {
			String fileName = file.getName();
			String key = null;
			OutputStream out = null;
			boolean result = false;
			
			// Only names containing .temp yield a key, with every occurrence removed, so abc.temp
			// becomes abc. Other names leave key null.
			if (fileName.contains(".temp")) {
				key = fileName.replace(".temp", "");
			}
			
			synchronized (lock) {

				if (diskCache != null) 
				{
					try {
						DiskCache.CacheSnapshot snapshot = diskCache.get(key);
						
						// An existing entry is left as it is and the call returns false. A new one
						// is written to stream 0 and committed only if the whole copy succeeded.
						if (snapshot == null) {
							DiskCache.CacheEditor editor = diskCache.edit(key);
							
							if (editor != null) {
								out = editor.newOutputStream(0);
								
								if (writeFile(file, out)) {
									editor.commit();
									
									result = true;
								} else {
									editor.abort();
								}
							}

							// Runs after both commit and abort. The lock is reentrant, so flush
							// can synchronize on it again here.
							flush();
						} else {
							InputStream inputSteam = snapshot.getInputStream(0);
							
							inputSteam.close();
						}
					} catch (IOException e) {
						Log.e("WorksCache", "addBitmapToCache - " + e);
					} catch (Exception e) {
						Log.e("WorksCache", "addBitmapToCache - " + e);
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}

			return result;
		}

		return false;
	}

    /**
     * Copies byte by byte through buffers and closes both streams, including the caller's os.
     * Returns true only when the whole file was read.
     */
    private static boolean writeFile(File inFile, OutputStream os) {
        boolean result = false;
        
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        
        try {
            in = new BufferedInputStream(new FileInputStream(inFile));     
            out = new BufferedOutputStream(os);

            int b;
            
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }

    public void clearCacheAsync() {
    	ExecutorManager.getInstance().executeShort(new ClearCacheTask(this));
	}
    
	public void flush() {
		synchronized (lock) {

			if (diskCache != null) {
				try {
					diskCache.flush();
				} catch (IOException e) {
					Log.e("WorksCache", "flush - " + e);
				}
			}
		}
	}

	public String getCacheSize() {
		return diskCache != null ? formatSize(diskCache.size()) : null;
	}

	/**
	 * Rounds to whole mebibytes: 1,572,864 bytes is 1.5 and prints 2M, and 0 prints 0M.
	 */
	public static String formatSize(long bytes) {
		double size = (double) bytes / (1024 * 1024);
		
		return Math.round(size) + "M";
	}

	private static long availableSpace(File file) {
		return file.getUsableSpace();
	}
}
