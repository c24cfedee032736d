/*
 * Holds one junk entry: identity fields fixed by the constructor, plus a size and UI flags that
 * can change. equals and hashCode use the same five fields, so two objects built separately for
 * the same entry compare equal. That lets a list's contains check drop the duplicate. Serializable
 * lets rows, lists and maps of rows be put into a Bundle.
 */
package com.lorvaria.cleaner.junkclean.bean;

import com.lorvaria.cleaner.junkclean.IJunkType;

import java.io.Serializable;

/**
 * One row of the junk clean page: a group, an item of a group, or a per-app entry under the system
 * cache item. Equality uses only the fields fixed at creation (type, name, package, path, system),
 * so the object stays a valid map key while its size and check state change.
 */
public class JunkCleanInfo implements Serializable {
    private final IJunkType type;
    private final String name;
    private final int icon;
    private String netIcon;
    private final String packageName;
    private final String path;
    private final boolean system;
    private long fileSize;
    /**
     * Whether the row is selected for cleaning; it starts false and plays no part in equality.
     */
    private boolean choosed;
    private boolean scanFinish;
    private boolean expand;

    /**
     * netIcon and the three flags are not parameters, so they start as null and false.
     */
    public JunkCleanInfo(IJunkType type, String name, int icon, String packageName, String path, long fileSize, boolean system) {
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
        this.path = path;
        this.fileSize = fileSize;
        this.system = system;
    }

    public IJunkType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getNetIcon() {
        return netIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setIsChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public boolean isScanFinish() {
        return scanFinish;
    }

    public void setIsScanFinish(boolean scanFinish) {
        this.scanFinish = scanFinish;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setIsExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isSystem() {
        return system;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JunkCleanInfo)) {
            return false;
        }
        JunkCleanInfo other = (JunkCleanInfo) o;
        // type is an enum, so == is enough for it; icon, netIcon, fileSize and the flags are
        // ignored.
        return type == other.type && system == other.system && eq(name, other.name)
                && eq(packageName, other.packageName) && eq(path, other.path);
    }

    /**
     * Null-aware comparison: two nulls match, and a null never matches a non-null.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals with the usual 31 multiplier, counting null as 0, so
        // equal objects always get equal hashes. A system row ends up 1 higher than an otherwise
        // identical non-system row.
        int h = type == null ? 0 : type.hashCode();
        h = h * 31 + (name == null ? 0 : name.hashCode());
        h = h * 31 + (packageName == null ? 0 : packageName.hashCode());
        h = h * 31 + (path == null ? 0 : path.hashCode());
        return h * 31 + (system ? 1 : 0);
    }
}
