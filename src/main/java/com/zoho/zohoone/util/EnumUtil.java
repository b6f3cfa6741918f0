/*
 * Helpers that map enums to and from integer ids through the IEnum getId contract, and to and from
 * names, with -1 and null meaning no value.
 */
package com.zoho.zohoone.util;

import com.adventnet.iam.IAMUtil;
import com.zoho.zohoone.ZODUtil;

import java.util.ArrayList;
import java.util.List;

public class EnumUtil {
	public interface IEnum {
		int getId();
	}

	public static <E extends Enum<E> & IEnum> E getInstanceById(Class<E> clazz, int id) {
		// -1 is what getId(null) produces, so it maps straight back to null without a scan.
		if (id == -1) {
			return null;
		}
		for (E e : clazz.getEnumConstants()) {
			if (e.getId() == id) {
				return e;
			}
		}
		return null;
	}

	public static <E extends Enum<E>> E _valueOf(Class<E> clazz, String name) {
		if (!IAMUtil.isValid(name)) {
			return null;
		}
		try {
			// The name is trimmed and upper-cased, so " low " finds LOW; an unknown name returns
			// null instead of throwing.
			return Enum.valueOf(clazz, name.trim().toUpperCase());
		} catch (Exception e) {
			return null;
		}
	}

	public static <E extends Enum<E> & IEnum> int getId(E e) {
		return (e != null) ? e.getId() : -1;
	}

	public static <E extends Enum<E>> String getName(E e) {
		return (e != null) ? e.name() : null;
	}

	public static <E extends Enum<E> & IEnum> List<E> convertIdsToEnums(Class<E> clazz, List<Integer> ids) {
		if (ZODUtil.isEmpty(ids)) {
			return null;
		}

		List<E> values = new ArrayList<>();
		// Ids with no matching constant are dropped and repeats are kept, so [2, 9, 2] with only
		// id 2 defined gives two entries.
		for (int id : ids) {
			for (E e : clazz.getEnumConstants()) {
				if (e.getId() == id) {
					values.add(e);
					break;
				}
			}
		}
		return values;
	}

}
