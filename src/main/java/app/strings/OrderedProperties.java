package app.strings;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public class OrderedProperties extends Properties {

    private Set insertionOrder = new LinkedHashSet();

    @Override
    public synchronized Enumeration keys() {
        return Collections.enumeration(keySet());
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        this.insertionOrder.add(key);
        return super.put(key, value);
    }

    @Override
    public Set keySet() {
        Set keySet = super.keySet();
        this.insertionOrder.retainAll(keySet);
        return Collections.unmodifiableSet(this.insertionOrder);
    }
}
