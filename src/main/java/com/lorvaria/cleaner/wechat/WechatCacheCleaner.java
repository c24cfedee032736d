/*
 * Scans the MicroMsg tree on external storage, sorts its subfolders into nine categories by folder
 * name, sizes the files in each category, and deletes chosen files. Every step is reported as a
 * Message passed to notifyHandlers. A singleton owns a HandlerThread whose CleanHandler runs
 * MSG_CLEAN_START and MSG_DELETE_REQUEST, so scans and deletions queued through startClean and
 * deleteFilesAsync execute one after another on that thread. A scan resets the result maps,
 * collects category folders two levels deep, then runs the nine scan methods in a fixed order.
 * Each scan stores a path-to-size map in categoryResults and its byte total in categorySizes,
 * while pendingTasks holds an entry for the category being scanned.
 */
package com.lorvaria.cleaner.wechat;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lorvaria.cleaner.base.manager.BaseCleanerManager;
import com.lorvaria.cleaner.utils.FolderScanner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import static com.lorvaria.cleaner.wechat.WechatCleanConstants.*;

/**
 * The getters hand out the live concurrent maps rather than copies, so a caller can see entries
 * appear while a scan on cleanThread is still filling them.
 */
public class WechatCacheCleaner extends BaseCleanerManager {

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees the reference before the constructor has finished.
     */
    private static volatile WechatCacheCleaner sInstance;

    /**
     * Resolved once, when the class loads; scanWechatDir is always called with this root.
     */
    private static final String WECHAT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "tencent/MicroMsg";

    /**
     * The folder-name lists are matched exactly and case-sensitively with List.contains, and in
     * the order of the if chain in collectMediaDirs, so a name placed in two lists would only ever
     * land in the first category checked.
     */
    private static final List<String> IMAGE_DIRS = Arrays.asList("image2");

    private static final List<String> VIDEO_DIRS = Arrays.asList("video");

    private static final List<String> VOICE_DIRS = Arrays.asList("voice2");

    private static final List<String> FILE_DIRS = Arrays.asList("Download", "attachment");

    private static final List<String> EMOJI_DIRS = Arrays.asList("emoji");

    /**
     * Only directories named exactly "Cache" match here; a folder named "cache" is not treated as
     * junk and gets descended into instead.
     */
    private static final List<String> JUNK_DIRS = Arrays.asList("browser", "backupRecover", "sfs", "Cache", "diskcache");

    private static final List<String> FRIEND_DIRS = Arrays.asList("sns_ad_landingpages", "sns");

    private static final List<String> BACKIMAGE_DIRS = Arrays.asList("image", "package");

    private static final List<String> PUBLIC_DIRS = Arrays.asList("brandicon", "openapi");

    /**
     * The scan callbacks read the scanner's result map with the same key they put into the
     * extension map, so these strings must match between initExtensions and the callbacks.
     */
    public interface MediaType {
        String MEDIA_IMAGE = "image";
        String MEDIA_VIDEO = "video";
        String MEDIA_VOICE = "voice";
    }

    // 目录结构分类
    private Set<String> imagePaths = Collections.synchronizedSet(new HashSet<String>());
    /**
     * One set per category, each holding absolute folder paths; being sets, a folder found twice
     * is stored once, so it is scanned once per category.
     */
    private Set<String> videoPaths = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> voicePaths = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> filePaths = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> emojiPaths = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> junkPaths = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> friendPaths = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> backImagePaths = Collections.synchronizedSet(new HashSet<String>());
    private Set<String> publicPaths = Collections.synchronizedSet(new HashSet<String>());

    // 扫描结果
    private ConcurrentHashMap<String, Map<String, Long>> categoryResults = new ConcurrentHashMap<>();

    // 结果总数
    private ConcurrentHashMap<String, Long> categorySizes = new ConcurrentHashMap<>();

    // 各图片类型文件后缀分类
    private Map<String, Set<String>> imageExtensions = new HashMap<>();
    // 各视频类型文件后缀分类
    private Map<String, Set<String>> videoExtensions = new HashMap<>();
    // 各语音类型文件后缀分类
    private Map<String, Set<String>> voiceExtensions = new HashMap<>();

    // 正在执行的扫描任务
    private ConcurrentLinkedQueue pendingTasks = new ConcurrentLinkedQueue();

    // 目标文件夹扫描工具
    private FolderScanner folderScanner = new FolderScanner();

    /**
     * Started in the constructor; its single looper makes clean and delete requests run one at a
     * time, in the order they were sent.
     */
    private HandlerThread cleanThread = new HandlerThread("wechat_clean");

    private Handler cleanHandler;

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from building two instances.
     */
    public static WechatCacheCleaner getInstance() {
        if (sInstance == null) {
            synchronized (WechatCacheCleaner.class) {
                if (sInstance == null)
                    sInstance = new WechatCacheCleaner();
            }
        }
        return sInstance;
    }

    /**
     * The thread must be started before getLooper is called, because a HandlerThread that has not
     * been started has no looper to hand to CleanHandler.
     */
    private WechatCacheCleaner() {
        cleanThread.start();
        cleanHandler = new CleanHandler(cleanThread.getLooper());
        initExtensions();
    }


    /**
     * Each extension map holds a single group key; the image set is also reused by scanEmoji, so
     * changing it affects both categories.
     */
    private void initExtensions() {
        String[] imageExtend = {"png", "jpg", "jpeg", "gif"};
        Set extensionSet = new HashSet(Arrays.asList(imageExtend));
        imageExtensions.put(MediaType.MEDIA_IMAGE, extensionSet);

        String[] videoExtend = {"mp4"};
        extensionSet = new HashSet(Arrays.asList(videoExtend));
        videoExtensions.put(MediaType.MEDIA_VIDEO, extensionSet);

        String[] voiceExtend = {"amr"};
        extensionSet = new HashSet(Arrays.asList(voiceExtend));
        voiceExtensions.put(MediaType.MEDIA_VOICE, extensionSet);
    }

    /**
     * 开始清除缓存
     */
    public void startClean() {
        // While a category scan still holds its entry in pendingTasks, no second scan is queued;
        // listeners are only sent MSG_SCAN_START again. Otherwise MSG_CLEAN_START goes to
        // cleanThread, where CleanHandler calls scanWechatDir.
        if (!pendingTasks.isEmpty()) {
            Message message = new Message();
            message.what = MSG_SCAN_START;
            notifyHandlers(message);
        } else {
            cleanHandler.sendEmptyMessage(MSG_CLEAN_START);
        }
    }

    /**
     * 获取扫描结果
     */
    public Map<String, Map<String, Long>> getCacheResults() {
        // Returns the live map, so its contents change as each category finishes and are cleared
        // when the next scan starts.
        return categoryResults;
    }

    /**
     * 获取分类的扫描结果
     * @param category 分类的key
     * @return 扫描结果
     */
    public Map<String, Long> getCategoryResult(String category) {
        return categoryResults.get(category);
    }

    /**
     * 获取所有分类扫描结果的总大小
     */
    public long getTotalSize() {
        // Sums whatever categories have recorded a total so far: the sum is partial during a scan
        // and 0 right after resetCaches. Example: photo 350 and video 1000 give 1350.
        long total = 0;
        for (Long size : categorySizes.values()) {
            total += size;
        }
        return total;
    }

    /**
     * 获取分类的扫描结果总大小
     * @param category 分类key
     * @return 分类结果的总大小
     */
    public long getCategorySize(String category) {
        // Returns the last total written by recordCategorySize for the key, which includes any
        // reduction made by removeFilesFromCategory.
        return categorySizes.get(category);
    }

    /**
     * Runs on cleanThread. When the root is missing, only MSG_DIR_MISSING is sent and the results
     * of any earlier scan are left as they were.
     */
    private void scanWechatDir(String wechatDir) {
        File path = new File(wechatDir);
        if (path.exists()) {
            resetCaches();
            Message message = new Message();
            message.what = MSG_SCAN_START;
            notifyHandlers(message);

            // With level 0 and target 2, folders one and two levels below the root are classified.
            // Example: MicroMsg/image2 matches at level 0, MicroMsg/<account>/voice2 matches at
            // level 1, and MicroMsg/a/b/video is never reached.
            collectMediaDirs(wechatDir, 0, 2);
            runAllScans();
        } else {
            Message message = new Message();
            message.what = MSG_DIR_MISSING;
            notifyHandlers(message);
        }
    }

    /**
     * 对wechat目录下的微信数据进行迭代收集，获取每个文件分类dir后开始递归扫描
     * @param dir 需要进行递归扫描的dir路径
     * @param level dir目录层级
     * @param targetLevel 要递归微信到的目录层级
     */
    private void collectMediaDirs(String dir, int level, int targetLevel) {
        // Ends the recursion: a call at the target level lists nothing.
        if (level >= targetLevel) {
            return;
        }
        File files = new File(dir);
        if (files.exists()) {
            File[] children = files.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so such a
            // folder is skipped rather than iterated.
            if (children == null) {
                return;
            }
            for (File file : children) {
                // Plain files at these levels are ignored; only directories are classified.
                if (file.isDirectory()) {
                    if (IMAGE_DIRS.contains(file.getName())) {
                        imagePaths.add(file.getAbsolutePath());
                    } else if (VIDEO_DIRS.contains(file.getName())) {
                        videoPaths.add(file.getAbsolutePath());
                    } else if (VOICE_DIRS.contains(file.getName())) {
                        voicePaths.add(file.getAbsolutePath());
                    } else if (FILE_DIRS.contains(file.getName())) {
                        filePaths.add(file.getAbsolutePath());
                    } else if (EMOJI_DIRS.contains(file.getName())) {
                        emojiPaths.add(file.getAbsolutePath());
                    } else if (JUNK_DIRS.contains(file.getName())) {
                        junkPaths.add(file.getAbsolutePath());
                    } else if (FRIEND_DIRS.contains(file.getName())) {
                        friendPaths.add(file.getAbsolutePath());
                    } else if (BACKIMAGE_DIRS.contains(file.getName())) {
                        backImagePaths.add(file.getAbsolutePath());
                    } else if (PUBLIC_DIRS.contains(file.getName())) {
                        publicPaths.add(file.getAbsolutePath());
                    } else {
                        // 继续下层递归
                        collectMediaDirs(file.getAbsolutePath(), level + 1, targetLevel);
                    }
                }
            }
        }
    }

    /**
     * Each scan method blocks until its folders have reported, so the per-category result messages
     * always arrive in this fixed order, and MSG_SCAN_FINISHED follows the last one.
     */
    private void runAllScans() {
        categoryResults.clear();
        scanChatPhoto();
        scanChatVideo();
        scanChatVoice();
        scanChatFile();
        scanEmoji();
        scanJunkFile();
        scanFriendCache();
        scanBackImage();
        scanPublicCache();
        // 当所有任务全部执行完成
        while (!pendingTasks.isEmpty()) {
            // loop
        }
        // Carries the live categoryResults map, not a snapshot.
        Message message = new Message();
        message.what = MSG_SCAN_FINISHED;
        message.obj = categoryResults;
        notifyHandlers(message);
    }

    /**
     * One entry is added to pending per folder, and each onScanFinished polls one, so the wait
     * below ends once as many callbacks as folders have run. The result is a ConcurrentHashMap so
     * callbacks can write to it from any thread.
     */
    public void scanChatPhoto() {
        pendingTasks.offer("chat_photo");
        final Map result = new ConcurrentHashMap();
        final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        for (String path : imagePaths) {
            pending.offer(path);
            folderScanner.scanFolder(path, imageExtensions, new FolderScanner.ScanCallback() {
                @Override
                public void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> map) {
                    if (map != null && !map.isEmpty()) {
                        // The group holding files that matched the image extensions.
                        Map entryMap = map.get(MediaType.MEDIA_IMAGE);
                        // Files the scanner did not match by extension are kept only when their
                        // name starts with "th_". Example: .../ab/th_123 is kept and .../ab/123 is
                        // dropped.
                        Map image = map.get("otherFile");
                        if (entryMap != null && !entryMap.isEmpty()) {
                            result.putAll(entryMap);
                        }
                        if (image != null && !image.isEmpty()) {
                            Map<String, Long> otherFile = filterByPrefix(image, "th_");
                            if (otherFile != null && !otherFile.isEmpty()) {
                                result.putAll(otherFile);
                            }
                        }
                    }
                    // Polled even when the map is null or empty, so a folder with no files still
                    // releases the wait.
                    pending.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
                }

                @Override
                public void onScanningFile(File file) {
                    // One progress message per file, carrying its absolute path.
                    Message message = new Message();
                    message.what = MSG_SCAN_PROGRESS;
                    message.obj = file.getAbsolutePath();
                    notifyHandlers(message);
                }
            });
        }

        // 等待所有path路径的扫描任务结束后再进行下一个扫描任务
        while (!pending.isEmpty()) {

        }
        // Replaces whatever map an earlier scan stored under this key.
        categoryResults.put(KEY_CHAT_PHOTO, result);
        recordCategorySize(KEY_CHAT_PHOTO, result);
        Message message = new Message();
        message.what = MSG_PHOTO_RESULT;
        message.obj = result;
        notifyHandlers(message);
        // Releases this category's entry, so startClean may queue a new scan again.
        pendingTasks.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
    }

    /**
     * Only files in the MEDIA_VIDEO group (mp4) are counted; files the scanner did not match by
     * extension are not taken into the result.
     */
    public void scanChatVideo() {
        pendingTasks.offer("chat_video");
        final Map result = new ConcurrentHashMap();
        final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        for (String path : videoPaths) {
            pending.offer(path);
            folderScanner.scanFolder(path, videoExtensions, new FolderScanner.ScanCallback() {
                @Override
                public void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> map) {
                    if (map != null && !map.isEmpty()) {
                        Map entryMap = map.get(MediaType.MEDIA_VIDEO);
                        if (entryMap != null && !entryMap.isEmpty()) {
                            result.putAll(entryMap);
                        }
                    }
                    pending.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
                }

                @Override
                public void onScanningFile(File file) {
                    Message message = new Message();
                    message.what = MSG_SCAN_PROGRESS;
                    message.obj = file.getAbsolutePath();
                    notifyHandlers(message);
                }
            });
        }
        // 等待所有path路径的扫描任务结束后再进行下一个扫描任务
        while (!pending.isEmpty()) {

        }
        categoryResults.put(KEY_CHAT_VIDEO, result);
        recordCategorySize(KEY_CHAT_VIDEO, result);
        Message message = new Message();
        message.what = MSG_VIDEO_RESULT;
        message.obj = result;
        notifyHandlers(message);
        pendingTasks.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
    }

    /**
     * Only files in the MEDIA_VOICE group (amr) are counted; other files in voice folders are left
     * out.
     */
    public void scanChatVoice() {
        pendingTasks.offer("chat_voice");
        final Map result = new ConcurrentHashMap();
        final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        for (String path : voicePaths) {
            pending.offer(path);
            folderScanner.scanFolder(path, voiceExtensions, new FolderScanner.ScanCallback() {
                @Override
                public void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> map) {
                    if (map != null && !map.isEmpty()) {
                        Map entryMap = map.get(MediaType.MEDIA_VOICE);
                        if (entryMap != null && !entryMap.isEmpty()) {
                            result.putAll(entryMap);
                        }

                    }
                    pending.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
                }

                @Override
                public void onScanningFile(File file) {
                    Message message = new Message();
                    message.what = MSG_SCAN_PROGRESS;
                    message.obj = file.getAbsolutePath();
                    notifyHandlers(message);
                }
            });
        }
        // 等待所有path路径的扫描任务结束后再进行下一个扫描任务
        while (!pending.isEmpty()) {

        }
        categoryResults.put(KEY_CHAT_VOICE, result);
        recordCategorySize(KEY_CHAT_VOICE, result);
        Message message = new Message();
        message.what = MSG_VOICE_RESULT;
        message.obj = result;
        notifyHandlers(message);
        pendingTasks.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
    }

    /**
     * Passes an empty extension map and takes the scanner's "allFile" group, so the files found
     * are not filtered by extension.
     */
    public void scanChatFile() {
        pendingTasks.offer("chat_file");
        final Map result = new ConcurrentHashMap();
        final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        for (String path : filePaths) {
            pending.offer(path);
            folderScanner.scanFolder(path, new HashMap(), new FolderScanner.ScanCallback() {
                @Override
                public void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> map) {
                    if (map != null && !map.isEmpty()) {
                        Map entryMap = map.get("allFile");
                        if (entryMap != null && !entryMap.isEmpty()) {
                            result.putAll(entryMap);
                        }
                    }
                    pending.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
                }

                @Override
                public void onScanningFile(File file) {
                    Message message = new Message();
                    message.what = MSG_SCAN_PROGRESS;
                    message.obj = file.getAbsolutePath();
                    notifyHandlers(message);
                }
            });
        }
        // 等待所有path路径的扫描任务结束后再进行下一个扫描任务
        while (!pending.isEmpty()) {

        }
        categoryResults.put(KEY_CHAT_FILE, result);
        recordCategorySize(KEY_CHAT_FILE, result);
        Message message = new Message();
        message.what = MSG_FILE_RESULT;
        message.obj = result;
        notifyHandlers(message);
        pendingTasks.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
    }

    /**
     * Emoji folders reuse the image extensions. Other files are kept only when the full path ends
     * in "_cover". Example: /x/emoji/abc_cover is kept and /x/emoji/abc.dat is dropped.
     */
    public void scanEmoji() {
        pendingTasks.offer("chat_emoji");
        final Map result = new ConcurrentHashMap();
        final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        for (String path : emojiPaths) {
            pending.offer(path);
            folderScanner.scanFolder(path, imageExtensions, new FolderScanner.ScanCallback() {
                @Override
                public void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> map) {
                    if (map != null && !map.isEmpty()) {
                        Map image = map.get(MediaType.MEDIA_IMAGE);
                        Map others = map.get("otherFile");
                        if (image != null && !image.isEmpty()) {
                            result.putAll(image);
                        }

                        if (others != null && !others.isEmpty()) {
                            Map<String, Long> otherFile = filterBySuffix(others, "_cover");
                            if (otherFile != null && !otherFile.isEmpty()) {
                                result.putAll(otherFile);
                            }
                        }
                    }
                    pending.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
                }

                @Override
                public void onScanningFile(File file) {
                    Message message = new Message();
                    message.what = MSG_SCAN_PROGRESS;
                    message.obj = file.getAbsolutePath();
                    notifyHandlers(message);
                }
            });
        }
        // 等待所有path路径的扫描任务结束后再进行下一个扫描任务
        while (!pending.isEmpty()) {

        }
        categoryResults.put(KEY_CHAT_EMOJI, result);
        recordCategorySize(KEY_CHAT_EMOJI, result);
        Message message = new Message();
        message.what = MSG_EMOJI_RESULT;
        message.obj = result;
        notifyHandlers(message);
        pendingTasks.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
    }

    /**
     * Same as scanChatFile: an empty extension map, with the "allFile" group taken whole.
     */
    public void scanJunkFile() {
        pendingTasks.offer("junk_file");
        final Map result = new ConcurrentHashMap();
        final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        for (String path : junkPaths) {
            pending.offer(path);
            folderScanner.scanFolder(path, new HashMap(), new FolderScanner.ScanCallback() {
                @Override
                public void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> map) {
                    if (map != null && !map.isEmpty()) {
                        Map entryMap = map.get("allFile");
                        if (entryMap != null && !entryMap.isEmpty()) {
                            result.putAll(entryMap);
                        }
                    }
                    pending.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
                }

                @Override
                public void onScanningFile(File file) {
                    Message message = new Message();
                    message.what = MSG_SCAN_PROGRESS;
                    message.obj = file.getAbsolutePath();
                    notifyHandlers(message);
                }
            });
        }
        // 等待所有path路径的扫描任务结束后再进行下一个扫描任务
        while (!pending.isEmpty()) {

        }
        categoryResults.put(KEY_JUNK_FILE, result);
        recordCategorySize(KEY_JUNK_FILE, result);
        Message message = new Message();
        message.what = MSG_JUNK_RESULT;
        message.obj = result;
        notifyHandlers(message);
        pendingTasks.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
    }

    /**
     * Same as scanChatFile, applied to the folders collected in friendPaths.
     */
    public void scanFriendCache() {
        pendingTasks.offer("friend_cache");
        final Map result = new ConcurrentHashMap();
        final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        for (String path : friendPaths) {
            pending.offer(path);
            folderScanner.scanFolder(path, new HashMap(), new FolderScanner.ScanCallback() {
                @Override
                public void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> map) {
                    if (map != null && !map.isEmpty()) {
                        Map entryMap = map.get("allFile");
                        if (entryMap != null && !entryMap.isEmpty()) {
                            result.putAll(entryMap);
                        }
                    }
                    pending.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
                }

                @Override
                public void onScanningFile(File file) {
                    Message message = new Message();
                    message.what = MSG_SCAN_PROGRESS;
                    message.obj = file.getAbsolutePath();
                    notifyHandlers(message);
                }
            });
        }
        // 等待所有path路径的扫描任务结束后再进行下一个扫描任务
        while (!pending.isEmpty()) {

        }
        categoryResults.put(KEY_FRIEND_CACHE, result);
        recordCategorySize(KEY_FRIEND_CACHE, result);
        Message message = new Message();
        message.what = MSG_FRIEND_RESULT;
        message.obj = result;
        notifyHandlers(message);
        pendingTasks.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
    }

    /**
     * Same as scanChatFile, applied to the folders collected in backImagePaths.
     */
    public void scanBackImage() {
        pendingTasks.offer("back_image");
        final Map result = new ConcurrentHashMap();
        final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        for (String path : backImagePaths) {
            pending.offer(path);
            folderScanner.scanFolder(path, new HashMap(), new FolderScanner.ScanCallback() {
                @Override
                public void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> map) {
                    if (map != null && !map.isEmpty()) {
                        Map entryMap = map.get("allFile");
                        if (entryMap != null && !entryMap.isEmpty()) {
                            result.putAll(entryMap);
                        }
                    }
                    pending.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
                }

                @Override
                public void onScanningFile(File file) {
                    Message message = new Message();
                    message.what = MSG_SCAN_PROGRESS;
                    message.obj = file.getAbsolutePath();
                    notifyHandlers(message);
                }
            });
        }
        // 等待所有path路径的扫描任务结束后再进行下一个扫描任务
        while (!pending.isEmpty()) {

        }
        categoryResults.put(KEY_BACKIMAGE_CACHE, result);
        recordCategorySize(KEY_BACKIMAGE_CACHE, result);
        Message message = new Message();
        message.what = MSG_BACKIMAGE_RESULT;
        message.obj = result;
        notifyHandlers(message);
        pendingTasks.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
    }

    /**
     * Same as scanChatFile, applied to the folders collected in publicPaths; it is the last scan
     * before runAllScans sends MSG_SCAN_FINISHED.
     */
    public void scanPublicCache() {
        pendingTasks.offer("public_cache");
        final Map result = new ConcurrentHashMap();
        final ConcurrentLinkedQueue pending = new ConcurrentLinkedQueue();
        for (String path : publicPaths) {
            pending.offer(path);
            folderScanner.scanFolder(path, new HashMap(), new FolderScanner.ScanCallback() {
                @Override
                public void onScanFinished(ConcurrentHashMap<String, HashMap<String, Long>> map) {
                    if (map != null && !map.isEmpty()) {
                        Map entryMap = map.get("allFile");
                        if (entryMap != null && !entryMap.isEmpty()) {
                            result.putAll(entryMap);
                        }
                    }
                    pending.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
                }

                @Override
                public void onScanningFile(File file) {
                    Message message = new Message();
                    message.what = MSG_SCAN_PROGRESS;
                    message.obj = file.getAbsolutePath();
                    notifyHandlers(message);
                }
            });
        }
        // 等待所有path路径的扫描任务结束后再进行下一个扫描任务
        while (!pending.isEmpty()) {
            // loop
        }
        categoryResults.put(KEY_PUBLIC_CACHE, result);
        recordCategorySize(KEY_PUBLIC_CACHE, result);
        Message message = new Message();
        message.what = MSG_PUBLIC_RESULT;
        message.obj = result;
        notifyHandlers(message);
        pendingTasks.poll(); // 完成一个分类的任务后，从任务列表中删除当前的任务
    }

    // 统计该分类的缓存总大小
    private void recordCategorySize(String category, Map<String, Long> result) {
        long total = 0;
        for (String path : result.keySet()) {
            total += result.get(path);
        }
        categorySizes.put(category, total);
    }

    /**
     * Tests only the file name, so a prefix in a directory part of the path does not count. The
     * input map is left unchanged.
     */
    private Map<String, Long> filterByPrefix(Map<String, Long> map, String preFix) {
        Map<String, Long> result = new HashMap();
        if (map == null || map.isEmpty()) {
            return result;
        }
        for (String path : map.keySet()) {
            File file = new File(path);
            String name = file.getName();
            if (name.startsWith(preFix)) {
                result.put(path, map.get(path));
            }
        }
        return result;
    }

    /**
     * Unlike filterByPrefix, this tests the whole path string, so the suffix must end the final
     * name. Null or empty keys are skipped.
     */
    private Map<String, Long> filterBySuffix(Map<String, Long> map, String suffix) {
        Map<String, Long> result = new HashMap();
        if (map == null || map.isEmpty()) {
            return result;
        }
        for (String path : map.keySet()) {
            if(TextUtils.isEmpty(path)){
                continue;
            }
            if (path.endsWith(suffix)) {
                result.put(path, map.get(path));
            }
        }
        return result;
    }

    /**
     * 删除对应分类下的文件，从{@link #categoryResults}删除相关信息，并重新记录大小
     * @param file 要删除的文件
     * @param cache 要删除的文件所在的分类key
     */
    public void removeFilesFromCategory(List<File> file, String cache) {
        Map<String, Long> map = categoryResults.get(cache);
        long size = 0;
        for (File f : file) {
            size = size + f.length();
            String path = f.getAbsolutePath();
            if (map.containsKey(path)) {
                map.remove(path);
            }
        }
        recordCategorySize(cache, map);
        Message message = new Message();
        message.what = MSG_DELETE_FINISHED;
        Bundle bundle = new Bundle();
        bundle.putString("from", "deep_clean_file");
        bundle.putLong("size", size);
        message.setData(bundle);
        notifyHandlers(message);
    }

    /**
     * 清理缓存
     * @param files 清理的缓存文件
     * @param cleanFrom 从哪里进行的清理
     */
    public void deleteFilesAsync(List<String> files, String cleanFrom) {
        // Hands the work to cleanThread, where it runs only after any scan or deletion already
        // queued there.
        Message message = new Message();
        message.what = MSG_DELETE_REQUEST;
        message.obj = files;
        Bundle bundle = new Bundle();
        bundle.putString("from", cleanFrom);
        message.setData(bundle);
        cleanHandler.sendMessage(message);
    }

    /**
     * 开始删除缓存文件，并通知ui层删除的开始与结束，包括是从哪里发起的清理以及删除的大小
     * @param message 删除请求，obj为要删除的文件路径列表
     */
    private void handleDeleteFiles(Message message) {
        // Sends MSG_DELETE_START, deletes each listed path, then sends MSG_DELETE_FINISHED
        // carrying the same "from" value and the bytes freed. "from" is null when the request had
        // no bundle.
        if (message == null) {
            return;
        }
        String cleanFrom = null;
        Bundle bundle = message.getData();
        if (bundle != null) {
            cleanFrom = bundle.getString("from");
        }
        Message toDetailMessage = new Message();
        toDetailMessage.what = MSG_DELETE_START;
        Bundle toDetailBundle = new Bundle();
        toDetailBundle.putString("from", cleanFrom);
        toDetailMessage.setData(toDetailBundle);
        notifyHandlers(toDetailMessage);

        List<String> deleteFiles = (List<String>) message.obj;
        long deleteSize = 0;
        for (String file : deleteFiles) {
            try {
                File toDelete = new File(file);
                // Directories and missing paths are skipped, so only regular files are removed.
                if (toDelete.exists() && toDelete.isFile()) {
                    // The length is read before deleting, because length() returns 0 once the file
                    // is gone.
                    long size = toDelete.length();
                    // Bytes are counted only when delete() succeeds. Example: files of 10 and 20
                    // bytes where the second fails report 10.
                    if (toDelete.delete()) {
                        deleteSize += size;
                    }
                }
            } catch (Exception e) {
                // A failure on one path does not stop deletion of the rest of the list.
                e.printStackTrace();
            }
        }

        Message returnMessage = new Message();
        returnMessage.what = MSG_DELETE_FINISHED;
        Bundle finishBundle = new Bundle();
        finishBundle.putString("from", cleanFrom);
        finishBundle.putLong("size", deleteSize);
        returnMessage.setData(finishBundle);
        notifyHandlers(returnMessage);
    }

    /**
     * 移除传入的Handler，并清空清理线程中未处理的消息
     * @param handler 要移除的Handler
     */
    public void bindHandler(Handler handler) {
        // Passes the handler to the inherited removeHandler, then drops every message still queued
        // on cleanThread (a null token matches all), so queued scans or deletions never run. A
        // message already being handled still finishes.
        removeHandler(handler);
        if (cleanHandler != null) {
            cleanHandler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * Clearing pendingTasks here lets startClean queue a scan again even if a previous scan left
     * an entry behind.
     */
    private void resetCaches() {
        categoryResults.clear();
        categorySizes.clear();
        pendingTasks.clear();
    }

    /**
     * A non-static inner class, so it calls the outer instance's methods; these run on
     * cleanThread's looper.
     */
    public class CleanHandler extends Handler {

        public CleanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAN_START:
                    scanWechatDir(WECHAT_DIR);
                    break;
                case MSG_DELETE_REQUEST:
                    handleDeleteFiles(msg);
                    break;
                // Other message codes sent to this handler are ignored.
                default:

                    break;
            }
        }
    }
}
