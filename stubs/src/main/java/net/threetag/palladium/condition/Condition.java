// Stand-in for Palladium's Condition: only the members corewithstuff calls.
package net.threetag.palladium.condition;

import net.threetag.palladium.util.context.DataContext;

public abstract class Condition {
    public abstract boolean active(DataContext context);

    public abstract ConditionSerializer getSerializer();
}
