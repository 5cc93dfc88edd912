package com.brarorio.ast.hwsdk.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtil {

	public static List<List<String>> splitList(List<String> sourceList, int maxLenght) {

		int size = sourceList.size();
		int loops = (size + maxLenght - 1) / maxLenght;

		List<List<String>> result = new ArrayList<>(loops);

		List<String> temp;
		for (int i = 0; i < loops; i++) {
			temp = sourceList.subList(i * maxLenght, (i + 1) * maxLenght >= size ? size : (i + 1) * maxLenght);
			result.add(temp);
		}
		return result;
	}

	public static boolean isEmpty(List list) {
		return list == null || list.size() == 0;
	}
}
