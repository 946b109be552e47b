/*
 * Wrapper holding a list of NationPrefix entries under countries.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class Countries {

    private List<NationPrefix> countries;

    public List<NationPrefix> getCountries() {
        return countries;
    }

    public void setCountries(List<NationPrefix> countries) {
        this.countries = countries;
    }
}
