package com.lansaren.android.model.user

/**
 * One invited user, held through plain setters with no range checks. level starts at 1, the other
 * fields at zero or empty.
 */
class PagerState() {
    private var index: Int = 0
    var points: Int = 0; private set
    var name: String = ""; private set
    var level: Int = 1; private set
    var avatarPath: String = ""; private set

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setName(name: String) {
        this.name = name
    }

    fun setAvatarPath(avatarPath: String) {
        this.avatarPath = avatarPath
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    fun setPoints(points: Int) {
        this.points = points
    }

}
