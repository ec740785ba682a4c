package dortavan.bridge;

import dortavan.util.Name;

class ColorMap
{
    String colorName;
    String colorCode;
    private boolean registered;
    private boolean reserved;	// for registration
    String colorNameOfFirstUpper;

    public ColorMap(String name, String code)
    {
	colorName = name;
	colorCode = code;
	colorNameOfFirstUpper = Name.makeFirstToUpper(name);
	registered = false;
	reserved = false;
    }


    /**
     * Reserved and registered are kept mutually exclusive.
     */
    public void reserve()
    {
	reserved = true;
	registered = false;
    }


    public boolean isReserved()
    {
	return reserved;
    }


    public void register()
    {
	reserved = false;
	registered = true;
    }


    public boolean isRegistered()
    {
	return registered;
    }


    /**
     * Overloads, not overrides, Object.equals; matches the name without case, as the resource
     * generator looks colours up by their lower-cased names.
     */
    public boolean equals(String name)
    {
	return name.equalsIgnoreCase(colorName);
    }
}
