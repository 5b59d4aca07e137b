// Stand-in for the mineminenomi mod 0.10.12: xyz.pixelatedw.mineminenomi.api.abilities.AbilityAttributeModifier (called members only, written from the callers).
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.UUID;
import net.minecraft.entity.ai.attributes.AttributeModifier;

public class AbilityAttributeModifier extends AttributeModifier {
    public AbilityAttributeModifier(UUID id, String name, double amount, AttributeModifier.Operation operation) {
        super(id, name, amount, operation);
    }
}
