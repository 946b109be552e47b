/*
 * Holds a configuration split into sections, kept as a map from bracketed header strings to Leaf
 * objects, and renders it back to text. Callers add sections with putSection and read them with
 * getSection. setFinalPolicy edits the FINAL line of the [Rule] section, or creates that section.
 * toString prints only the five known headers, in a fixed order, so a section stored under any
 * other key is kept but never printed.
 */
package cc.oasis.minor1.iniResolve;

import java.util.HashMap;
import java.util.Map;

public class IneRule {
	public static String SECTION_GENERAL = "[General]";
	public static String SECTION_PROXY = "[Proxy]";
	public static String SECTION_PROXY_GROUP = "[Proxy Group]";
	public static String SECTION_RULE = "[Rule]";
	public static String SECTION_URL_REWRITE = "[URL Rewrite]";

	// key : HEADER
	Map<String, Leaf> sections = new HashMap<String, Leaf>();

	public void putSection(String key, Leaf section) {
		sections.put(key, section);
	}

	public Leaf getSection(String key) {
		// Returns null both for an empty map and for an absent key.
		if (sections == null || sections.size() <= 0) {
			return null;
		}
		return sections.get(key);

	}

	public boolean hasFinalRule() {
		Leaf leaf = sections.get(SECTION_RULE);
		// Only the finalRule field is checked, not the FINAL entries that setFinalPolicy writes
		// into lines.
		if (leaf != null && leaf.finalRule != null) {
			return true;
		}
		return false;
	}

	public boolean setFinalPolicy(String policy) {
		// Only the three policy constants are accepted; any other value returns false with no
		// change, and a null policy throws.
		if (policy.equals(Leaf.PROXY) || policy.equals(Leaf.DIRECT) || policy.equals(Leaf.REJECT)) {
			Leaf leaf = getSection(SECTION_RULE);
			if (leaf != null) {
				// All three variants are removed before appending, so a repeated call replaces the
				// old line, for example FINAL,DIRECT becomes FINAL,PROXY at the end of the list.
				leaf.lines.remove(Leaf.FINAL + "," + Leaf.PROXY);
				leaf.lines.remove(Leaf.FINAL + "," + Leaf.DIRECT);
				leaf.lines.remove(Leaf.FINAL + "," + Leaf.REJECT);
				leaf.lines.add(Leaf.FINAL + "," + policy);
			} else {
				leaf = new Leaf(SECTION_RULE);
				leaf.lines.add(Leaf.FINAL + "," + policy);
				putSection(SECTION_RULE, leaf);
			}
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		Leaf section = sections.get(SECTION_GENERAL);
		if (section != null) {
			sb.append(section.toString());
		}
		section = sections.get(SECTION_PROXY);
		if (section != null) {
			sb.append(section.toString());
		}
		section = sections.get(SECTION_PROXY_GROUP);
		if (section != null) {
			sb.append(section.toString());
		}
		section = sections.get(SECTION_RULE);
		if (section != null) {
			sb.append(section.toString());
		}
		section = sections.get(SECTION_URL_REWRITE);
		if (section != null) {
			sb.append(section.toString());
		}

		return sb.toString();
	}

}
