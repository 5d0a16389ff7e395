/**
 * Prints whether a Solr select path fully matches a wildcard regex, then an exact literal pattern.
 */
public class FilterTest {

	public static void main(String[] args) {
		String pattern = "/solr/.*/select";
		System.out.println("/solr/knowledge/select".matches(pattern));
		pattern = "/solr/knowledge/select";
		System.out.println("/solr/knowledge/select".matches(pattern));
	}

}
