/*
 * Maps a quest_images row holding an image category, its version number and the MD5 checksum of
 * its zip archive, all keyed by quest_image_id.
 */
package com.draviria.monstercastle.db.quests;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "quest_images")
public class QuestImage extends BaseDaoEnabled<QuestImage, Integer> {

    @DatabaseField(columnName = "quest_image_id", id = true)
    public int id;

    @DatabaseField(columnName = "quest_image_category")
    public String questImageCategory;

    @DatabaseField(columnName = "version")
    public int version;

    @DatabaseField(columnName = "image_zip_md5")
    public String imageZipMd5;
}
