/*
 * Maps a zero-based position to the drawable of one of the 100 name images, so position n returns
 * the image of name n+1; any position outside 0 to 99 makes the array access throw
 * ArrayIndexOutOfBoundsException.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm;

import static com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.R.drawable.*;

public class Imageadabter
{
	private final int[] images = {		// the image of each name, numbered 1 to 100
		name1, name2, name3, name4, name5, name6, name7, name8, name9, name10,
		name11, name12, name13, name14, name15, name16, name17, name18, name19, name20,
		name21, name22, name23, name24, name25, name26, name27, name28, name29, name30,
		name31, name32, name33, name34, name35, name36, name37, name38, name39, name40,
		name41, name42, name43, name44, name45, name46, name47, name48, name49, name50,
		name51, name52, name53, name54, name55, name56, name57, name58, name59, name60,
		name61, name62, name63, name64, name65, name66, name67, name68, name69, name70,
		name71, name72, name73, name74, name75, name76, name77, name78, name79, name80,
		name81, name82, name83, name84, name85, name86, name87, name88, name89, name90,
		name91, name92, name93, name94, name95, name96, name97, name98, name99, name100,
	};

	public int getimageresurce(int id)	// id 0..99: the image of name id+1
	{
		// Worked example: id 5 reads images[5], which is name6, the image the bubble shows when
		// the stored idtime is 5.
		return images[id];
	}
}
