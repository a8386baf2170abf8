/*
 * LRU store behind UserInfoCache. Sizing goes to LruCache's default of one per entry, so the given
 * maxSize is a count of profiles.
 */
package com.quavovo.kushow.util;

import android.support.v4.util.LruCache;

import com.quavovo.kushow.model.UserInfo;

class UserInfoLruCache extends LruCache<Integer, UserInfo>
{
    final UserInfoCache owner;

    UserInfoLruCache(UserInfoCache owner, int maxSize)
    {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Integer key, UserInfo value)
    {
        return entrySize(key, value);
    }

    protected int entrySize(Integer key, UserInfo value)
    {
        return super.sizeOf(key, value);
    }
}
