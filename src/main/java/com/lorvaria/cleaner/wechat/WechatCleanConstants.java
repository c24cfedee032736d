/*
 * Message codes and category keys shared by the cleaner and its listeners: the MSG_ values go in
 * Message.what, and each per-category result code pairs with a KEY_ used in the result maps.
 */
package com.lorvaria.cleaner.wechat;

/**
 * Read through a static import. The codes 70001 to 70017 are all distinct, so one handler can
 * switch on what across every one of them.
 */
public interface WechatCleanConstants {

    // 开始扫描
    int MSG_CLEAN_START = 70001;
    // 全部分类扫描完成
    int MSG_SCAN_FINISHED = 70002;
    // 微信路径检测不到
    int MSG_DIR_MISSING = 70003;
    // 清除缓存执行扫描
    int MSG_SCAN_START = 70004;
    // 聊天图片的结果返回
    int MSG_PHOTO_RESULT = 70005;
    // 聊天视频的结果返回
    int MSG_VIDEO_RESULT = 70006;
    // 聊天语音的结果返回
    int MSG_VOICE_RESULT = 70007;
    // 聊天文件的结果返回
    int MSG_FILE_RESULT = 70008;
    // 聊天emoji的结果返回
    int MSG_EMOJI_RESULT = 70009;
    // 垃圾文件的结果返回
    int MSG_JUNK_RESULT = 70010;
    // 朋友圈缓存结果的返回
    int MSG_FRIEND_RESULT = 70011;
    // 朋友圈背景图片缓存结果的返回
    int MSG_BACKIMAGE_RESULT = 70012;
    // 公众号缓存结果的返回
    int MSG_PUBLIC_RESULT = 70013;
    // 扫描过程中-分类扫描进度
    int MSG_SCAN_PROGRESS = 70014;
    // 删除文件请求
    int MSG_DELETE_REQUEST = 70015;
    // 删除文件开始
    int MSG_DELETE_START = 70016;
    // 删除文件结束
    int MSG_DELETE_FINISHED = 70017;

    // 聊天图片缓存路径分类
    String KEY_CHAT_PHOTO = "key_chat_photo";
    // 聊天视频缓存路径分类
    String KEY_CHAT_VIDEO = "key_chat_video";
    // 聊天语音缓存路径分类
    String KEY_CHAT_VOICE = "key_chat_voice";
    // 聊天文件缓存路径分类
    String KEY_CHAT_FILE = "key_chat_file";
    // 聊天表情缓存路径分类
    String KEY_CHAT_EMOJI = "key_chat_emoji";
    // 垃圾文件缓存路径分类
    String KEY_JUNK_FILE = "key_junk_file";
    // 朋友圈缓存路径分类
    String KEY_FRIEND_CACHE = "key_friend_cache";
    // 朋友圈背景图片缓存路径分类
    String KEY_BACKIMAGE_CACHE = "key_backimage_cache";
    // 公众号缓存路径分类
    String KEY_PUBLIC_CACHE = "key_public_cache";
}
