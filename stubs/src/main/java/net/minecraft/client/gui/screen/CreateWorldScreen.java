// Stand-in for Minecraft 1.16.5's net.minecraft.client.gui.screen.CreateWorldScreen (world options, customize and cancel).
package net.minecraft.client.gui.screen;

import net.minecraft.client.gui.DialogTexts;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.client.ForgeWorldTypeScreens;

public class CreateWorldScreen extends Screen {
    public final WorldOptionsScreen field_238934_c_;
    public boolean field_146337_w;
    private final Screen parent;

    public CreateWorldScreen(Screen parent, WorldOptionsScreen options) {
        super(new StringTextComponent("Create New World"));
        this.parent = parent;
        this.field_238934_c_ = options;
    }

    @Override
    protected void func_231160_c_() {
        // Only the customize and cancel buttons are built in this stub, unlike Minecraft's screen,
        // which also adds the world name field, the game mode button and the create button.
        Button customize = func_230480_a_(new Button(field_230708_k_ / 2 - 155, 120, 150, 20,
                new StringTextComponent("Customize"), button -> customize()));
        customize.field_230693_o_ = ForgeWorldTypeScreens.hasFactory(field_238934_c_.getWorldType());
        func_230480_a_(new Button(field_230708_k_ / 2 + 5, field_230709_l_ - 28, 150, 20,
                DialogTexts.field_240633_d_, button -> func_231175_as__()));
    }

    /** Opens the options screen the world type's factory makes for the current settings, if any. */
    public void customize() {
        Screen screen = ForgeWorldTypeScreens.createEditScreen(field_238934_c_.getWorldType(), this, field_238934_c_.getSettings());
        if (screen != null) {
            field_230706_i_.func_147108_a(screen);
        }
    }

    @Override
    public void func_231175_as__() {
        field_230706_i_.func_147108_a(parent);
    }
}
