/*
 * Splits a list into consecutive chunks, and tests a list for null or empty.
 */
package com.brarorio.ast.hwsdk.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil {

	public static List<List<String>> splitList(List<String> sourceList, int maxLength) {

		int size = sourceList.size();
		// Ceiling division: 10 items with maxLength 3 give 4 chunks ending at 3, 6, 9 and 10, and
		// maxLength 0 throws ArithmeticException.
		int loops = (size + maxLength - 1) / maxLength;

		List<List<String>> result = new ArrayList<>(loops);

		List<String> temp;
		for (int i = 0; i < loops; i++) {
			// Chunks are subList views of sourceList.
			temp = sourceList.subList(i * maxLength, (i + 1) * maxLength >= size ? size : (i + 1) * maxLength);
			result.add(temp);
		}
		return result;
	}

	public static boolean isEmpty(List list) {
		return list == null || list.size() == 0;
	}
}
