package imageusage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One use of a picture by a feature: [useType] names the feature ("1" object, "2" super text,
 * "3" code scan, "4" formula, "5" document, "6" translate), [createdAt] is when, in epoch
 * milliseconds. An [id] of 0 lets the database assign the next one.
 */
@Entity(tableName = "use_image_info")
data class UseImageInfo(
    @ColumnInfo(name = "use_type") val useType: String,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
    @PrimaryKey(autoGenerate = true) val id: Long = 0
)
