/*
 * Client-side Log Pose screen that draws navigation data from a LogPoseSnapshot across four tabs:
 * a world chart with islands, a route list, an activity (quest) list and a travel list.
 * func_231160_c_ computes the layout fields and builds only the widgets the current tab needs;
 * render reads those fields and draws the header, the destination strip, the tab body and the
 * tooltips. updateSnapshot swaps in fresh data and rebuilds widgets only when the ordered ids of
 * routes, quests or travel destinations change, because list entries hold just an id and look up
 * their data on every use. Player actions are sent through LogPoseNetwork, most of them passing
 * the canSendAction throttle first, and the tick handler asks for a refresh every 20 calls.
 */
package br.com.zalrerix.opwllegacy.client;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.client.gui.LegacyGui;
import br.com.zalrerix.opwllegacy.item.LogPoseItem;
import br.com.zalrerix.opwllegacy.logpose.LogPoseNetwork;
import br.com.zalrerix.opwllegacy.logpose.LogPoseSnapshot;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.DialogTexts;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.IReorderingProcessor;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.util.Constants;

/**
 * Holds a snapshot plus a cached travel compound; both are replaced together by updateSnapshot,
 * and all island, quest and travel rows are resolved from them by id.
 */
@OnlyIn(Dist.CLIENT)
public final class LogPoseScreen extends LegacyGui.Screen {
    /**
     * Prefix that text() puts in front of every translation key, so text("title") becomes this
     * prefix followed by "title".
     */
    private static final String KEY = "screen.opwllegacy.log_pose.";
    /**
     * Packed ARGB colors; the leading FF byte makes them opaque. The grid lines in renderChart use
     * a partly transparent literal instead.
     */
    private static final int INK = 0xFF09141F;
    private static final int PANEL = 0xFF102333;
    private static final int PANEL_LIGHT = 0xFF173346;
    private static final int BRASS = 0xFFD5B370;
    private static final int WHITE = 0xFFF2EEDF;
    private static final int MUTED = 0xFFADC0C6;
    private static final int CYAN = 0xFF77D7E3;
    private static final int GREEN = 0xFF8ADCAB;
    private static final int RED = 0xFFDF8272;
    /**
     * Declaration order matters: the ordinal sets each tab button's horizontal slot, and number
     * keys 1 to 4 (key codes 49 to 52) choose a tab by index into Tab.values().
     */
    private enum Tab {
        CHART("tab.chart"), ROUTES("tab.routes"), ACTIVITIES("tab.activities"), TRAVEL("tab.travel");
        private final String key;
        Tab(String key) { this.key = key; }
    }
    /**
     * Replaced by updateSnapshot; travelData below is kept equal to snapshot.travel() at each
     * replacement.
     */
    private LogPoseSnapshot snapshot;
    /**
     * Survives rebuilds, because func_231160_c_ reads it to decide which widgets to create.
     */
    private Tab tab = Tab.CHART;
    private RouteList routeList;
    private QuestList questList;
    private TravelList travelList;
    /**
     * Null unless the TRAVEL tab is built; renderTravelPanel checks for null before updating it.
     */
    private LegacyGui.Button cancelTravel;
    private CompoundNBT travelData;
    /**
     * Scroll offsets saved by rememberScroll before widgets are thrown away, and applied again
     * when the matching list is rebuilt.
     */
    private double travelScroll;
    private LegacyGui.Button layerUpButton;
    private LegacyGui.Button layerDownButton;
    /**
     * Insertion-ordered so the map keeps the Tab declaration order; cleared and refilled on each
     * rebuild.
     */
    private final Map<Tab, LegacyGui.Button> tabs = new LinkedHashMap<>();
    private double routeScroll;
    private double questScroll;
    /**
     * Layout box set in func_231160_c_: the outer frame, then the content area inset 8 px on each
     * side, starting 100 px below the top and ending 25 px above the bottom.
     */
    private int outerX;
    private int outerY;
    private int outerWidth;
    private int outerHeight;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentBottom;
    /**
     * Map rectangle set by renderChart on each chart frame and read by projectX, projectZ and the
     * chart click handler; until the chart has been drawn once these are zero.
     */
    private int mapX;
    private int mapY;
    private int mapWidth;
    private int mapHeight;
    /**
     * Counts down once per tick call; at zero a refresh is requested and it resets to 20.
     */
    private int refreshTicks = 20;
    /**
     * Integer.MIN_VALUE means no action has been sent yet, so the first action is not throttled.
     */
    private int lastActionTick = Integer.MIN_VALUE;
    /**
     * Cleared at the start of each render, set by chart dots, route rows or the destination strip,
     * then drawn as a tooltip after the widgets.
     */
    private LogPoseSnapshot.IslandView hoveredIsland;

    public LogPoseScreen(LogPoseSnapshot snapshot) {
        super(text("title"));
        this.snapshot = snapshot;
        // Caches the travel compound so the travel tab and its entries do not call
        // snapshot.travel() on each lookup.
        this.travelData = snapshot.travel();
    }

    /**
     * Lays out a centered frame of at most 730 by 440 with a 6 px margin, then builds widgets for
     * the current tab. Example: with field_230708_k_ = 480, outerWidth = 468, outerX = 6, contentX
     * = 14 and contentWidth = 452.
     */
    @Override
    protected void func_231160_c_() {
        outerWidth = Math.min(field_230708_k_ - 12, 730);
        outerHeight = Math.min(field_230709_l_ - 12, 440);
        outerX = (field_230708_k_ - outerWidth) / 2;
        outerY = (field_230709_l_ - outerHeight) / 2;
        contentX = outerX + 8;
        contentY = outerY + 100;
        contentWidth = outerWidth - 16;
        contentBottom = outerY + outerHeight - 25;
        // References from an earlier build are dropped so that render, rememberScroll and
        // renderTravelPanel, which all test for null, see only the widgets of this build.
        routeList = null;
        questList = null;
        travelList = null;
        cancelTravel = null;
        layerUpButton = null;
        layerDownButton = null;
        tabs.clear();
        // Four tabs share the width minus three 4 px gaps. Example: contentWidth 452 gives
        // tabWidth 110, placing tabs at offsets 0, 114, 228 and 342, the last ending at 452.
        int tabWidth = (contentWidth - 12) / 4;
        for (Tab value : Tab.values()) {
            LegacyGui.Button button = addRenderableWidget(LegacyGui.Button.builder(text(value.key), ignored ->
                            selectTab(value)).bounds(contentX + value.ordinal() * (tabWidth + 4), outerY + 32, tabWidth, 18)
                    .tooltip(LegacyGui.Tooltip.create(text(value.key + ".tooltip")))
                    .build());
            // The current tab's button gets false and every other tab's button gets true.
            button.field_230693_o_ = value != tab;
            tabs.put(value, button);
        }
        // Bottom-right button whose action calls func_231175_as__.
        addRenderableWidget(LegacyGui.Button.builder(DialogTexts.field_240632_c_, button -> func_231175_as__())
                .bounds(outerX + outerWidth - 66, outerY + outerHeight - 21, 58, 16).build());
        // On wide layouts (contentWidth at least 560) the chart takes two thirds and the routes
        // one third. Example: 700 gives chartWidth 463. The two 78 px layer buttons sit at the
        // chart's right edge with a 4 px gap, at chartWidth - 164 and chartWidth - 82.
        if (tab == Tab.CHART) {
            int chartWidth = contentWidth >= 560 ? contentWidth * 2 / 3 - 3 : contentWidth;
            layerUpButton = addRenderableWidget(LegacyGui.Button.builder(text("layer.up"), button -> {
                        if (canSendAction()) LogPoseNetwork.layerUp();
                    }).bounds(contentX + chartWidth - 164, contentBottom - 16, 78, 14)
                    .tooltip(LegacyGui.Tooltip.create(text("layer.travel.tooltip"))).build());
            layerDownButton = addRenderableWidget(LegacyGui.Button.builder(text("layer.down"), button -> {
                        if (canSendAction()) LogPoseNetwork.layerDown();
                    }).bounds(contentX + chartWidth - 82, contentBottom - 16, 78, 14)
                    .tooltip(LegacyGui.Tooltip.create(text("layer.travel.tooltip"))).build());
            // Set from the snapshot here and refreshed by updateSnapshot, since a new snapshot
            // with unchanged ids does not rebuild these buttons.
            layerUpButton.field_230693_o_ = snapshot.canLayerUp();
            layerDownButton.field_230693_o_ = snapshot.canLayerDown();
        }
        // The route list exists on the ROUTES tab, and on the CHART tab only when the width allows
        // the side panel; render uses routeList being non-null to pick the chart width, so both
        // places must agree.
        if (tab == Tab.ROUTES || (tab == Tab.CHART && contentWidth >= 560)) {
            // On the chart the list starts 5 px right of the two-thirds mark. Example:
            // contentWidth 700 gives contentX + 471 and width 228.
            int listX = tab == Tab.ROUTES ? contentX : contentX + contentWidth * 2 / 3 + 5;
            int listWidth = tab == Tab.ROUTES ? contentWidth : contentWidth / 3 - 5;
            // The list top is 19 px below the panel top, leaving room for the panel heading drawn
            // by renderRoutePanel.
            routeList = func_230481_d_(new RouteList(listX, listWidth, contentY + 19, contentBottom));
            routeList.func_230932_a_(routeScroll);
        } else if (tab == Tab.ACTIVITIES) {
            questList = func_230481_d_(new QuestList(contentX, contentWidth, contentY + 19, contentBottom));
            questList.func_230932_a_(questScroll);
        } else if (tab == Tab.TRAVEL) {
            // Unlike the other action buttons, cancel is sent without the canSendAction throttle.
            cancelTravel = addRenderableWidget(LegacyGui.Button.builder(text("travel.cancel"), button ->
                    LogPoseNetwork.cancelTravel())
                    .bounds(contentX + contentWidth - 100, contentY + 3, 94, 16).build());
            // renderTravelPanel keeps this in step each frame, because a new snapshot alone does
            // not rebuild the button.
            cancelTravel.field_230693_o_ = travelData.func_74767_n("pending");
            // Starts 65 px down, below the progress, status and instruction lines that
            // renderTravelPanel draws at offsets 22, 35 and 48.
            travelList = func_230481_d_(new TravelList(contentX + 4, contentWidth - 8,
                    contentY + 65, contentBottom - 3));
            travelList.func_230932_a_(travelScroll);
        }
    }

    /**
     * Scroll must be saved before the widgets are cleared, or the old lists would be gone and
     * their offsets lost. Passing the current tab rebuilds the same tab, which updateSnapshot uses
     * to recreate entries after id changes.
     */
    private void selectTab(Tab chosen) {
        rememberScroll();
        tab = chosen;
        func_231035_a_(null);
        clearWidgets();
        func_231160_c_();
    }

    /**
     * Only lists that exist in the current build are read; saved offsets for other tabs keep their
     * last values.
     */
    private void rememberScroll() {
        if (routeList != null) routeScroll = routeList.func_230966_l_();
        if (questList != null) questScroll = questList.func_230966_l_();
        if (travelList != null) travelScroll = travelList.func_230966_l_();
    }

    /**
     * Captures scroll offsets before the superclass call, so they are stored even if that call
     * replaces the lists.
     */
    @Override
    public void func_231152_a_(Minecraft minecraft, int width, int height) {
        rememberScroll();
        super.func_231152_a_(minecraft, width, height);
    }

    /**
     * Captures ordered id lists before swapping snapshots. List.equals is order-sensitive, so a
     * reorder also forces a rebuild, while changed values under the same ids only update fields
     * and the layer buttons.
     */
    public void updateSnapshot(LogPoseSnapshot fresh) {
        List<String> oldRoutes = navigationIslands().stream().map(LogPoseSnapshot.IslandView::id).collect(Collectors.toList());
        List<String> oldQuests = snapshot.quests().stream().map(LogPoseSnapshot.QuestView::id).collect(Collectors.toList());
        List<String> oldTravel = travelDestinations().stream().map(t -> t.func_74779_i("id")).collect(Collectors.toList());
        snapshot = fresh;
        travelData = fresh.travel();
        if (layerUpButton != null) layerUpButton.field_230693_o_ = snapshot.canLayerUp();
        if (layerDownButton != null) layerDownButton.field_230693_o_ = snapshot.canLayerDown();
        // Cleared because it may still point at an island object from the previous snapshot.
        hoveredIsland = null;
        if (!oldRoutes.equals(navigationIslands().stream().map(LogPoseSnapshot.IslandView::id).collect(Collectors.toList()))
                || !oldQuests.equals(snapshot.quests().stream().map(LogPoseSnapshot.QuestView::id).collect(Collectors.toList()))
                || !oldTravel.equals(travelDestinations().stream().map(t -> t.func_74779_i("id")).collect(Collectors.toList()))) {
            selectTab(tab);
        }
    }

    /**
     * Calls func_231175_as__ once the snapshot is not a One Piece world or no Log Pose is held,
     * skipping the countdown. Otherwise a refresh is requested on every 20th call, the first one
     * on the 20th call after opening.
     */
    @Override
    public void func_231023_e_() {
        if (!snapshot.onePieceWorld() || !LogPoseClient.hasHeldLogPose()) {
            func_231175_as__();
            return;
        }
        if (--refreshTicks <= 0) {
            refreshTicks = 20;
            LogPoseNetwork.requestRefresh();
        }
    }

    /**
     * Draws in layers: background and frame, header, destination strip, tab body, footer, then the
     * widgets through super.render, and finally the island tooltip so that it ends up on top.
     */
    @Override
    public void render(LegacyGui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics);
        panel(graphics, outerX, outerY, outerWidth, outerHeight, INK);
        graphics.fillGradient(outerX + 2, outerY + 2, outerX + outerWidth - 2, outerY + 28,
                PANEL_LIGHT, INK);
        graphics.renderItem(new ItemStack(OnePieceWorldLikeLegacy.LOG_POSE.get()), contentX, outerY + 8);
        graphics.drawString(field_230712_o_, field_230704_d_, contentX + 22, outerY + 6, BRASS, false);
        // Leaves 185 px on the right for the coordinate readout when it is shown (width at least
        // 430), otherwise 22 px.
        fitted(graphics, text("location_layer", snapshot.location(), LogPoseItem.layerLabel(snapshot.layer())),
                contentX + 22, outerY + 18, contentWidth - (contentWidth >= 430 ? 185 : 22), MUTED);
        if (contentWidth >= 430) {
            // Prefers the live player position and uses the snapshot's copy when there is no
            // player.
            String coordinates = "X " + playerX() + "  Y " + playerY() + "  Z " + playerZ();
            graphics.drawString(field_230712_o_, coordinates,
                    contentX + contentWidth - field_230712_o_.func_78256_a(coordinates), outerY + 13, WHITE, false);
        }
        renderDestination(graphics, contentX, outerY + 55, contentWidth, 39);
        // Reset before the chart and route rows run, so only a hover found in this frame produces
        // a tooltip.
        hoveredIsland = null;
        if (tab == Tab.CHART) {
            // Mirrors the split in func_231160_c_: a route list on the chart tab means the wide
            // layout.
            int chartWidth = routeList == null ? contentWidth : contentWidth * 2 / 3 - 3;
            renderChart(graphics, contentX, contentY, chartWidth, contentBottom - contentY,
                    mouseX, mouseY);
            if (routeList != null)
                renderRoutePanel(graphics, contentX + contentWidth * 2 / 3 + 5,
                        contentWidth / 3 - 5, mouseX, mouseY, partialTick);
        } else if (tab == Tab.ROUTES) {
            renderRoutePanel(graphics, contentX, contentWidth, mouseX, mouseY, partialTick);
        } else if (tab == Tab.ACTIVITIES) {
            renderQuestPanel(graphics, mouseX, mouseY, partialTick);
        } else {
            renderTravelPanel(graphics, mouseX, mouseY, partialTick);
        }
        fitted(graphics, text("controls"), contentX, outerY + outerHeight - 17,
                contentWidth - 68, MUTED);
        super.render(graphics, mouseX, mouseY, partialTick);
        // Hovering the destination strip shows the active destination, but only if no chart dot or
        // route row was hovered first.
        if (hoveredIsland == null && inside(mouseX, mouseY, contentX, outerY + 55, contentWidth, 39))
            hoveredIsland = activeDestination();
        if (hoveredIsland != null) {
            graphics.renderComponentTooltip(field_230712_o_, Arrays.asList(
                    new StringTextComponent(hoveredIsland.name()),
                    new StringTextComponent("X " + hoveredIsland.x() + "  Z "
                            + hoveredIsland.z()),
                    text("layer.current", LogPoseItem.layerLabel(hoveredIsland.dimension())),
                    text("navigation.distance", distance(hoveredIsland)),
                    text(isActive(hoveredIsland)
                            ? "destination_selected" : "click_to_select")), mouseX, mouseY);
        }
    }

    /**
     * Compass on the left, centered at (x + 22, y + 19); name, distance and bearing text start at
     * x + 45.
     */
    private void renderDestination(LegacyGui.GuiGraphics graphics, int x, int y, int w, int h) {
        panel(graphics, x, y, w, h, PANEL);
        LogPoseSnapshot.IslandView destination = activeDestination();
        int centerX = x + 22;
        int centerY = y + 19;
        compass(graphics, centerX, centerY, destination);
        fitted(graphics, destination == null ? text("navigation.no_destination") :
                text("destination_layer", destination.name(),
                        LogPoseItem.layerLabel(destination.dimension())), x + 45, y + 6, w - 52, BRASS);
        if (destination == null) {
            fitted(graphics, text("navigation.choose_destination"), x + 45, y + 22, w - 52, MUTED);
        } else {
            // The modulo folds a rounded 360 back to 0. Example: a bearing of 359.6 rounds to 360
            // and prints as 0, which directionKey maps to north.
            int bearing = (int) Math.round(bearing(destination)) % 360;
            fitted(graphics, text("navigation.summary", distance(destination), bearing,
                    text(directionKey(bearing)).getString()), x + 45, y + 22, w - 52, CYAN);
        }
    }

    /**
     * Draws a ring of 45 dots, one every 8 degrees at radius 14, with north at the top because y
     * subtracts the cosine. North gets a white mark and the other cardinal points get muted marks.
     */
    private void compass(LegacyGui.GuiGraphics graphics, int cx, int cy,
                         LogPoseSnapshot.IslandView target) {
        int radius = 14;
        for (int degree = 0; degree < 360; degree += 8) {
            double angle = Math.toRadians(degree);
            int px = cx + (int) Math.round(Math.sin(angle) * radius);
            int py = cy - (int) Math.round(Math.cos(angle) * radius);
            graphics.fill(px, py, px + 1, py + 1, BRASS);
        }
        graphics.fill(cx - 1, cy - radius - 1, cx + 2, cy - radius + 2, WHITE);
        graphics.fill(cx - 1, cy + radius - 1, cx + 2, cy + radius + 2, MUTED);
        graphics.fill(cx - radius - 1, cy, cx - radius + 2, cy + 1, MUTED);
        graphics.fill(cx + radius - 1, cy, cx + radius + 2, cy + 1, MUTED);
        // The needle points 11 px along the bearing, with a muted tail of half that length behind
        // the center. Example: bearing 90 gives dx = 11, dy = 0, pointing right.
        if (target != null) {
            double angle = Math.toRadians(bearing(target));
            int dx = (int) Math.round(Math.sin(angle) * 11);
            int dy = (int) Math.round(-Math.cos(angle) * 11);
            line(graphics, cx - dx / 2, cy - dy / 2, cx, cy, MUTED, false);
            line(graphics, cx, cy, cx + dx, cy + dy, CYAN, false);
            graphics.fill(cx + dx - 1, cy + dy - 1, cx + dx + 2, cy + dy + 2, CYAN);
        }
        graphics.fill(cx - 1, cy - 1, cx + 2, cy + 2, BRASS);
    }

    /**
     * Draws the world map as horizontal scanlines inside a clipped rectangle, then grid,
     * destination line, island dots and player marker, in that order so later items cover earlier
     * ones.
     */
    private void renderChart(LegacyGui.GuiGraphics graphics, int x, int y, int w, int h,
                             int mouseX, int mouseY) {
        panel(graphics, x, y, w, h, PANEL);
        graphics.drawString(field_230712_o_, text("world_map"), x + 6, y + 5, BRASS, false);
        fitted(graphics, text("chart.north"), x + w - 45, y + 5, 39, MUTED);
        mapX = x + 5;
        mapY = y + 18;
        // Clamped to at least 1 so projectX and projectZ never scale by a negative span.
        mapWidth = Math.max(1, w - 10);
        mapHeight = Math.max(1, h - 34);
        graphics.fill(mapX, mapY, mapX + mapWidth, mapY + mapHeight, INK);
        graphics.enableScissor(mapX, mapY, mapX + mapWidth, mapY + mapHeight);
        // Each row maps linearly from -worldHalfHeight at row 0 to +worldHalfHeight at the last
        // row. Example: mapHeight 201 and half height 1000 puts row 100 at z = 0.
        for (int row = 0; row < mapHeight; row++) {
            double z = -snapshot.worldHalfHeight()
                    + (double) row / Math.max(1, mapHeight - 1)
                    * snapshot.worldHalfHeight() * 2.0;
            // Row width follows the rounded world outline, so the corners narrow.
            double boundary = boundaryXAt(z);
            int left = projectX(-boundary), right = projectX(boundary);
            double absZ = Math.abs(z);
            // Sea color is picked by distance from z = 0: one color within grandLineHalfWidth,
            // another up to calmBeltOuter, a third beyond.
            int sea = absZ <= snapshot.grandLineHalfWidth() ? 0xFF24677F
                    : absZ <= snapshot.calmBeltOuter() ? 0xFF38535C : 0xFF16445B;
            graphics.fill(left, mapY + row, right + 1, mapY + row + 1, sea);
            // The central red band is clipped to the row's own left and right bounds, so it never
            // spills outside the rounded outline.
            int redLeft = projectX(-snapshot.redLineHalfWidth());
            int redRight = projectX(snapshot.redLineHalfWidth());
            graphics.fill(Math.max(left, redLeft), mapY + row,
                    Math.min(right + 1, redRight + 1), mapY + row + 1, 0xFF91554D);
            // Edge strips have the red line's width scaled to map pixels, with a minimum of 2.
            // Example: mapWidth 400, redLineHalfWidth 100 and worldHalfWidth 2000 give 400 * 100 /
            // 4000 = 10 px.
            int edge = Math.max(2, mapWidth * snapshot.redLineHalfWidth() / Math.max(1, snapshot.worldHalfWidth() * 2));
            graphics.fill(left, mapY + row, Math.min(right + 1, left + edge), mapY + row + 1, 0xFF91554D);
            graphics.fill(Math.max(left, right - edge + 1), mapY + row, right + 1, mapY + row + 1, 0xFF91554D);
        }
        // Dashed quarter grid in a partly transparent color.
        for (int column = 1; column < 4; column++)
            line(graphics, mapX + mapWidth * column / 4, mapY, mapX + mapWidth * column / 4,
                    mapY + mapHeight - 1, 0x384EB5C5, true);
        for (int row = 1; row < 4; row++)
            line(graphics, mapX, mapY + mapHeight * row / 4, mapX + mapWidth - 1,
                    mapY + mapHeight * row / 4, 0x384EB5C5, true);
        LogPoseSnapshot.IslandView target = activeDestination();
        // Ends at the player plus the wrapped offset rather than at the island itself, so on
        // wrapping worlds the line takes the short way and may run off the map, where the scissor
        // cuts it.
        if (target != null) line(graphics, projectX(playerX()), projectZ(playerZ()),
                projectX(playerX() + deltaX(target)), projectZ(playerZ() + deltaZ(target)), BRASS, true);
        for (LogPoseSnapshot.IslandView island : navigationIslands()) {
            int px = projectX(island.x()), py = projectZ(island.z());
            int color = islandColor(island);
            // The active island gets a 7 by 7 brass frame drawn around its dot.
            if (isActive(island)) {
                graphics.fill(px - 3, py - 3, px + 4, py + 4, INK);
                graphics.fill(px - 3, py - 3, px + 4, py - 2, BRASS);
                graphics.fill(px - 3, py + 3, px + 4, py + 4, BRASS);
                graphics.fill(px - 3, py - 2, px - 2, py + 3, BRASS);
                graphics.fill(px + 3, py - 2, px + 4, py + 3, BRASS);
            }
            graphics.fill(px - 1, py - 1, px + 2, py + 2, color);
            // The hover hit area is a square reaching 5 px each way; when areas overlap, the later
            // island in navigationIslands order wins.
            if (inside(mouseX, mouseY, mapX, mapY, mapWidth, mapHeight)
                    && Math.abs(mouseX - px) <= 5 && Math.abs(mouseY - py) <= 5)
                hoveredIsland = island;
        }
        // The player marker is drawn last among the map items so islands never cover it.
        int px = projectX(playerX()), py = projectZ(playerZ());
        graphics.fill(px - 2, py - 2, px + 3, py + 3, INK);
        graphics.fill(px - 1, py - 1, px + 2, py + 2, WHITE);
        graphics.disableScissor();
        // Width w - 176 keeps the legend left of the layer buttons, which start 164 px before the
        // chart's right edge.
        fitted(graphics, text("chart.legend"), x + 6, y + h - 12, w - 176, MUTED);
    }

    /**
     * Draws the route list explicitly inside the panel; when there are no islands only a message
     * of up to 3 lines is shown.
     */
    private void renderRoutePanel(LegacyGui.GuiGraphics graphics, int x, int w, int mouseX,
                                  int mouseY, float partialTick) {
        panel(graphics, x, contentY, w, contentBottom - contentY, PANEL);
        fitted(graphics, text("recognized", navigationIslands().size()), x + 6, contentY + 5, w - 12, BRASS);
        if (navigationIslands().isEmpty()) {
            wrapped(graphics, text("none_recognized"), x + 7, contentY + 26, w - 14, MUTED, 3);
        } else if (routeList != null) {
            routeList.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Heading shows completed quests against slots; an empty quest list shows up to 4 wrapped
     * lines instead of the list.
     */
    private void renderQuestPanel(LegacyGui.GuiGraphics graphics, int mouseX, int mouseY,
                                  float partialTick) {
        panel(graphics, contentX, contentY, contentWidth, contentBottom - contentY, PANEL);
        fitted(graphics, text("quests.heading", snapshot.completedQuests(),
                snapshot.questSlots()), contentX + 6, contentY + 5, contentWidth - 12, BRASS);
        if (snapshot.quests().isEmpty()) {
            wrapped(graphics, text("quests.empty"), contentX + 8, contentY + 27,
                    contentWidth - 16, MUTED, 4);
        } else if (questList != null) {
            questList.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * One 30 px row per navigation island, created once from the ids present at build time;
     * updateSnapshot rebuilds the list when those ids change.
     */
    private final class RouteList extends LegacyGui.ObjectSelectionList<RouteEntry> {
        private final int rowWidth;
        private RouteList(int x, int w, int top, int bottom) {
            super(field_230706_i_, w, field_230709_l_, top, bottom, 30);
            func_230959_g_(x);
            func_244605_b(false);
            func_244606_c(false);
            func_230943_a_(false);
            // Rows are 14 px narrower than the list; func_230952_d_ is derived from this width so
            // it follows the list.
            rowWidth = w - 14;
            navigationIslands().forEach(island -> func_230513_b_(new RouteEntry(this, island.id())));
        }
        public int func_230949_c_() { return rowWidth; }
        protected int func_230952_d_() { return func_230968_n_() + rowWidth + 1; }
    }

    /**
     * Holds only an island id and resolves the island on each use, so the row shows current data
     * and draws nothing once the id leaves the snapshot.
     */
    private final class RouteEntry extends LegacyGui.ObjectSelectionList.Entry<RouteEntry> {
        private final RouteList owner;
        private final String id;
        private RouteEntry(RouteList owner, String id) {
            this.owner = owner;
            this.id = id;
        }
        @Override
        public ITextComponent getNarration() {
            LogPoseSnapshot.IslandView island = island(id);
            return island == null ? StringTextComponent.field_240750_d_
                    : new StringTextComponent(island.name()).func_240702_b_(" ")
                    .func_240702_b_(distance(island)).func_240702_b_(" ")
                    .func_230529_a_(text("click_to_select"));
        }
        @Override
        public void render(LegacyGui.GuiGraphics graphics, int index, int y, int x, int w, int h,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            LogPoseSnapshot.IslandView island = island(id);
            if (island == null) return;
            boolean focused = owner.func_230958_g_() == this;
            // The row height minus 2 leaves a gap between rows; hovered, focused or active rows
            // use the lighter panel color.
            graphics.fill(x, y, x + w, y + h - 2,
                    hovered || focused || isActive(island) ? PANEL_LIGHT : PANEL);
            graphics.fill(x, y, x + 2, y + h - 2, islandColor(island));
            fitted(graphics, new StringTextComponent(island.name()), x + 6, y + 4, w - 12, islandColor(island));
            fitted(graphics, text(isActive(island) ? "navigation.selected_distance" : "navigation.distance",
                    distance(island)), x + 6, y + 16, w - 12, MUTED);
            // Passed to the screen, which draws the tooltip after all widgets.
            if (hovered) hoveredIsland = island;
        }
        /**
         * Reacts only to button 0; it focuses the row and asks to select the island, returning
         * true even if the island is already active.
         */
        @Override
        public boolean func_231044_a_(double x, double y, int button) {
            LogPoseSnapshot.IslandView island = island(id);
            if (button != 0 || island == null) return false;
            owner.func_241215_a_(this);
            selectDestination(island);
            return true;
        }
        @Override
        public boolean func_231046_a_(int key, int scanCode, int modifiers) {
            if (key != 257 && key != 335 && key != 32) return false;
            LogPoseSnapshot.IslandView island = island(id);
            if (island != null) selectDestination(island);
            return true;
        }
    }

    /**
     * 80 px rows, one per quest id in snapshot order.
     */
    private final class QuestList extends LegacyGui.ContainerObjectSelectionList<QuestEntry> {
        private final int rowWidth;
        private QuestList(int x, int w, int top, int bottom) {
            super(field_230706_i_, w, field_230709_l_, top, bottom, 80);
            func_230959_g_(x);
            func_244605_b(false);
            func_244606_c(false);
            func_230943_a_(false);
            rowWidth = w - 14;
            snapshot.quests().forEach(quest -> func_230513_b_(new QuestEntry(quest.id())));
        }
        public int func_230949_c_() { return rowWidth; }
        protected int func_230952_d_() { return func_230968_n_() + rowWidth + 1; }
    }

    /**
     * Both buttons are created once per entry and moved to the row's position on every render;
     * their actions look the quest up again by id and go through canSendAction.
     */
    private final class QuestEntry extends LegacyGui.ContainerObjectSelectionList.Entry<QuestEntry> {
        private final String id;
        private final List<Widget> buttons = new ArrayList<>();
        private final LegacyGui.Button track;
        private final LegacyGui.Button collect;
        private QuestEntry(String id) {
            this.id = id;
            // Tracking sends the quest id only while the quest is still present in the snapshot.
            track = LegacyGui.Button.builder(text("quests.track"), button -> {
                LogPoseSnapshot.QuestView active = quest();
                if (active != null && canSendAction()) LogPoseNetwork.trackQuest(id);
            }).bounds(0, 0, 82, 18).createNarration(supplier -> {
                LogPoseSnapshot.QuestView active = quest();
                return text("quests.track").func_230532_e_()
                        .func_240702_b_(": ").func_230529_a_(active == null
                                ? StringTextComponent.field_240750_d_
                                : new TranslationTextComponent(active.labelKey()));
            }).build();
            collect = LegacyGui.Button.builder(text("quests.collect"), button -> {
                LogPoseSnapshot.QuestView active = quest();
                if (active != null && canSendAction()) LogPoseNetwork.claimQuest(id);
            }).bounds(0, 0, 82, 18).createNarration(supplier -> {
                LogPoseSnapshot.QuestView active = quest();
                return text("quests.collect").func_230532_e_()
                        .func_240702_b_(": ").func_230529_a_(active == null
                                ? StringTextComponent.field_240750_d_
                                : new TranslationTextComponent(active.labelKey()));
            }).build();
            buttons.add(track);
            buttons.add(collect);
        }
        /**
         * Linear search by id in the current snapshot; returns null once the quest has left it.
         */
        private LogPoseSnapshot.QuestView quest() {
            return snapshot.quests().stream()
                    .filter(value -> value.id().equals(id)).findFirst().orElse(null);
        }
        @Override
        public List<? extends IGuiEventListener> func_231039_at__() { return buttons; }
        /**
         * Lays the row out top to bottom: title and progress, location, progress bar, reward, then
         * buttons and status at y + 52.
         */
        @Override
        public void render(LegacyGui.GuiGraphics graphics, int index, int y, int x, int w, int h,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            LogPoseSnapshot.QuestView quest = quest();
            if (quest == null) return;
            graphics.fill(x, y, x + w, y + h - 4, PANEL_LIGHT);
            graphics.fill(x, y, x + 2, y + h - 4, quest.ready() ? GREEN : BRASS);
            // Progress is capped at the target for display. Example: progress 7 of 5 shows "5/5".
            String progress = Math.min(quest.progress(), quest.target()) + "/" + quest.target();
            // The title width shrinks by the progress text width so the two do not overlap.
            fitted(graphics, new TranslationTextComponent(quest.labelKey()), x + 7, y + 5,
                    w - 20 - field_230712_o_.func_78256_a(progress), quest.ready() ? GREEN : WHITE);
            graphics.drawString(field_230712_o_, progress,
                    x + w - 7 - field_230712_o_.func_78256_a(progress), y + 5, MUTED, false);
            // A blank island name is shown as "anywhere" instead of a location and layer.
            fitted(graphics, quest.islandName().trim().isEmpty()
                            ? text("quests.anywhere")
                            : text("quest_location_layer", quest.islandName(),
                                LogPoseItem.layerLabel(quest.dimension())),
                    x + 7, y + 17, w - 14, CYAN);
            int barWidth = w - 14;
            graphics.fill(x + 7, y + 28, x + 7 + barWidth, y + 31, INK);
            // The fill fraction is clamped to 0..1 and a zero target is divided by 1. Example: 3
            // of 8 on a 100 px bar gives 37 px after truncation.
            int fill = (int) (barWidth * MathHelper.func_151237_a((double) quest.progress()
                    / Math.max(1, quest.target()), 0.0D, 1.0D));
            graphics.fill(x + 7, y + 28, x + 7 + fill, y + 31, quest.ready() ? GREEN : BRASS);
            fitted(graphics, text("quests.reward", number(quest.rewardDoriki()),
                    quest.rewardBelly()), x + 7, y + 37, w - 14, BRASS);
            // Buttons are 82 px wide with a 5 px gap: track at x + 7, collect at x + 94.
            track.setX(x + 7); track.setY(y + 52);
            collect.setX(x + 94); collect.setY(y + 52);
            // The track flag is set only when the quest names an island; the collect flag when it
            // is ready or a reward is pending, with the label switching to retry in the pending
            // case.
            track.field_230693_o_ = !quest.islandId().trim().isEmpty();
            collect.field_230693_o_ = quest.ready() || quest.rewardPending();
            collect.func_238482_a_(text(quest.rewardPending() ? "quests.retry" : "quests.collect"));
            ITextComponent description = new TranslationTextComponent(quest.descriptionKey(),
                    quest.target(), quest.islandName());
            track.setTooltip(LegacyGui.Tooltip.create(description.func_230532_e_()
                    .func_240702_b_("\n").func_230529_a_(text("quests.track.tooltip"))));
            collect.setTooltip(LegacyGui.Tooltip.create(text(quest.rewardPending()
                    ? "quests.pending" : "quests.collect.tooltip")));
            track.render(graphics, mouseX, mouseY, partialTick);
            collect.render(graphics, mouseX, mouseY, partialTick);
            // Status text starts at x + 183, just right of the collect button, which ends at x +
            // 176.
            fitted(graphics, text(quest.rewardPending() ? "quests.status.pending"
                            : quest.ready() ? "quests.status.ready" : "quests.status.active"),
                    x + 183, y + 57, w - 190, quest.ready() ? GREEN : MUTED);
            // The description tooltip covers only the part of the row above the buttons, so it
            // does not fight with the button tooltips.
            if (hovered && mouseY < y + 50) {
                ITextComponent tooltip = description.func_230532_e_()
                        .func_240702_b_("\n").func_230529_a_(text("quests.reward.tooltip"));
                if (quest.legacy()) tooltip = tooltip.func_230532_e_().func_240702_b_("\n")
                        .func_230529_a_(text("quests.legacy"));
                // Wrapped to at most 340 px, or to field_230708_k_ minus 24 if that is smaller.
                setTooltipForNextRenderPass(field_230712_o_.func_238425_b_(tooltip,
                        Math.min(340, field_230708_k_ - 24)));
            }
        }
    }

    /**
     * 34 px rows, one per destination id found in travelData at build time.
     */
    private final class TravelList extends LegacyGui.ObjectSelectionList<TravelEntry> {
        private final int rowWidth;
        private TravelList(int x, int w, int top, int bottom) {
            super(field_230706_i_, w, field_230709_l_, top, bottom, 34);
            func_230959_g_(x);
            func_244605_b(false);
            func_244606_c(false);
            func_230943_a_(false);
            rowWidth = w - 14;
            travelDestinations().forEach(destination ->
                    func_230513_b_(new TravelEntry(this, destination.func_74779_i("id"))));
        }
        public int func_230949_c_() { return rowWidth; }
        protected int func_230952_d_() { return func_230968_n_() + rowWidth + 1; }
    }

    /**
     * Holds a destination id and reads the matching compound from travelData on each call.
     */
    private final class TravelEntry extends LegacyGui.ObjectSelectionList.Entry<TravelEntry> {
        private final TravelList owner;
        private final String id;
        private TravelEntry(TravelList owner, String id) {
            this.owner = owner;
            this.id = id;
        }

        /**
         * Scans a freshly built destination list by id; returns null when the id is gone.
         */
        private CompoundNBT destination() {
            return travelDestinations().stream()
                    .filter(t -> id.equals(t.func_74779_i("id"))).findFirst().orElse(null);
        }

        /**
         * Picks the first reason that applies: the destination's own reason, then "busy" while a
         * travel is pending, then "cooldown" while cooldown remains, then the global blockReason.
         * An empty result means the destination is ready.
         */
        private String reason(CompoundNBT destination) {
            if (!destination.func_74779_i("reason").trim().isEmpty())
                return destination.func_74779_i("reason");
            if (travelData.func_74767_n("pending")) return "busy";
            if (travelData.func_74763_f("cooldownTicksRemaining") > 0L) return "cooldown";
            return travelData.func_74779_i("blockReason");
        }

        /**
         * Sends only when the destination's allowed flag is set, no reason applies and the
         * throttle permits.
         */
        private void request() {
            CompoundNBT destination = destination();
            if (destination != null && destination.func_74767_n("allowed")
                    && reason(destination).trim().isEmpty() && canSendAction())
                LogPoseNetwork.travel(id);
        }
        @Override
        public ITextComponent getNarration() {
            CompoundNBT destination = destination();
            return destination == null ? StringTextComponent.field_240750_d_
                    : new StringTextComponent(destination.func_74779_i("name"))
                    .func_240702_b_(" ")
                    .func_230529_a_(travelReason(reason(destination)));
        }
        @Override
        public void render(LegacyGui.GuiGraphics graphics, int index, int y, int x, int w, int h,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            CompoundNBT destination = destination();
            if (destination == null) return;
            boolean allowed = destination.func_74767_n("allowed")
                    && reason(destination).trim().isEmpty();
            // The highlight follows hover or focus only; green edge and name mark an allowed
            // destination.
            graphics.fill(x, y, x + w, y + h - 2,
                    hovered || owner.func_230958_g_() == this ? PANEL_LIGHT : PANEL);
            graphics.fill(x, y, x + 2, y + h - 2, allowed ? GREEN : MUTED);
            fitted(graphics, new StringTextComponent(destination.func_74779_i("name")),
                    x + 6, y + 4, w - 12, allowed ? GREEN : WHITE);
            fitted(graphics, travelReason(reason(destination)), x + 6, y + 18, w - 12,
                    allowed ? CYAN : MUTED);
            // Queued for the end of the frame, so the rows drawn after this one do not cover it.
            if (hovered) setTooltipForNextRenderPass(Arrays.asList(
                    new StringTextComponent(destination.func_74779_i("name")),
                    text("layer.current", LogPoseItem.layerLabel(destination.func_74779_i("layer"))),
                    travelReason(reason(destination)),
                    text("travel.rules")).stream().map(ITextComponent::func_241878_f).collect(Collectors.toList()));
        }
        /**
         * Left click focuses the row and returns true even when request() sends nothing.
         */
        @Override
        public boolean func_231044_a_(double x, double y, int button) {
            if (button != 0) return false;
            owner.func_241215_a_(this);
            request();
            return true;
        }
        @Override
        public boolean func_231046_a_(int key, int scanCode, int modifiers) {
            if (key != 257 && key != 335 && key != 32) return false;
            request();
            return true;
        }
    }

    private List<CompoundNBT> travelDestinations() {
        // Only compound entries of "destinations" are read.
        ListNBT list = travelData.func_150295_c("destinations", Constants.NBT.TAG_COMPOUND);
        // Builds a new list on each call, in stored order, which is the order updateSnapshot
        // compares.
        List<CompoundNBT> result = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) result.add(list.func_150305_b(i));
        return result;
    }

    /**
     * A blank reason maps to the "ready" key; any other reason is appended to the key as is.
     * Example: "cooldown" becomes travel.reason.cooldown.
     */
    private ITextComponent travelReason(String reason) {
        return text("travel.reason." + (reason.trim().isEmpty() ? "ready" : reason));
    }

    /**
     * Rounds ticks up to whole seconds at 20 per second and formats them as m:ss. Example: 21
     * ticks gives 2 seconds, "0:02"; 1200 gives "1:00"; -40 gives -1, clamped to "0:00".
     */
    private static String time(long ticks) {
        long seconds = Math.max(0L, (ticks + 19L) / 20L);
        return (seconds / 60L) + ":" + String.format(Locale.ROOT, "%02d", seconds % 60L);
    }

    /**
     * Draws the heading, progress, status and instructions, then the list. The status prefers the
     * channel countdown while pending, then the cooldown, then the block reason; its color depends
     * on sourceReady.
     */
    private void renderTravelPanel(LegacyGui.GuiGraphics graphics, int mouseX, int mouseY,
                                   float partialTick) {
        panel(graphics, contentX, contentY, contentWidth, contentBottom - contentY, PANEL);
        fitted(graphics, text("travel.heading"), contentX + 6, contentY + 5,
                contentWidth - 110, BRASS);
        fitted(graphics, text("travel.progress",
                travelData.func_74762_e("questsComplete"), travelData.func_74762_e("questsRequired"),
                time(travelData.func_74763_f("residenceTicks")),
                time(travelData.func_74763_f("requiredResidenceTicks"))),
                contentX + 6, contentY + 22, contentWidth - 12, WHITE);
        String reason = travelData.func_74779_i("blockReason");
        ITextComponent status = travelData.func_74767_n("pending")
                ? text("travel.channel",
                        time(travelData.func_74762_e("channelTicksRemaining")))
                : travelData.func_74763_f("cooldownTicksRemaining") > 0L
                ? text("travel.cooldown",
                        time(travelData.func_74763_f("cooldownTicksRemaining")))
                : travelReason(reason);
        fitted(graphics, status, contentX + 6, contentY + 35, contentWidth - 12,
                travelData.func_74767_n("sourceReady") ? GREEN : RED);
        fitted(graphics, text(travelDestinations().isEmpty() ? "travel.empty" : "travel.instructions"),
                contentX + 6, contentY + 48, contentWidth - 12, MUTED);
        // Synced every frame, since a new snapshot with the same destination ids does not rebuild
        // this button.
        if (cancelTravel != null) cancelTravel.field_230693_o_ = travelData.func_74767_n("pending");
        if (travelList != null)
            travelList.render(graphics, mouseX, mouseY, partialTick);
        // Hovering the progress and status lines (40 px from contentY + 20) shows the status with
        // the travel rules.
        if (inside(mouseX, mouseY, contentX, contentY + 20, contentWidth, 40))
            graphics.renderComponentTooltip(field_230712_o_, Arrays.asList(status,
                    text("travel.rules")), mouseX, mouseY);
    }

    /**
     * Merges route islands and recognized islands by id, keeping first-seen order; a route entry
     * wins over a recognized one with the same id. Example: routes [A, B] and recognized [B, C]
     * give [A, B, C], with B from routes.
     */
    private List<LogPoseSnapshot.IslandView> navigationIslands() {
        Map<String, LogPoseSnapshot.IslandView> islands = new LinkedHashMap<>();
        snapshot.routes().forEach(island -> islands.put(island.id(), island));
        snapshot.recognized().forEach(island -> islands.putIfAbsent(island.id(), island));
        return new ArrayList<>(islands.values());
    }

    /**
     * Linear lookup over the merged list; an unknown id gives null.
     */
    private LogPoseSnapshot.IslandView island(String id) {
        return navigationIslands().stream().filter(value -> value.id().equals(id)).findFirst().orElse(null);
    }

    private LogPoseSnapshot.IslandView activeDestination() { return island(snapshot.activeDestination()); }
    private boolean isActive(LogPoseSnapshot.IslandView island) { return island.id().equals(snapshot.activeDestination()); }

    /**
     * The active destination takes the brass color whatever its state; unknown states fall back to
     * muted.
     */
    private int islandColor(LogPoseSnapshot.IslandView island) {
        if (isActive(island)) return BRASS;
        switch (island.state()) {
            case LogPoseSnapshot.COMPLETED: return GREEN;
            case LogPoseSnapshot.ROUTE: return CYAN;
            case LogPoseSnapshot.CURRENT: return WHITE;
            default: return MUTED;
        }
    }

    // Allows at most one network action every 5 player ticks.
    private boolean canSendAction() {
        if (!LogPoseClient.hasHeldLogPose() || field_230706_i_ == null
                || field_230706_i_.field_71439_g == null) return false;
        int now = field_230706_i_.field_71439_g.field_70173_aa;
        if (lastActionTick != Integer.MIN_VALUE && now >= lastActionTick
                && now - lastActionTick < 5) return false;
        lastActionTick = now;
        return true;
    }

    /**
     * Does nothing for the already active island, so reselecting it spends no throttle window.
     */
    private void selectDestination(LogPoseSnapshot.IslandView island) {
        if (!isActive(island) && canSendAction()) LogPoseNetwork.selectDestination(island.id());
    }

    /**
     * Uses the live player's block position when a player exists, otherwise the snapshot's copy;
     * playerY and playerZ follow the same pattern.
     */
    private int playerX() {
        return field_230706_i_ != null && field_230706_i_.field_71439_g != null
                ? field_230706_i_.field_71439_g.func_233580_cy_().func_177958_n()
                : snapshot.playerX();
    }

    private int playerY() {
        return field_230706_i_ != null && field_230706_i_.field_71439_g != null
                ? field_230706_i_.field_71439_g.func_233580_cy_().func_177956_o()
                : snapshot.playerY();
    }

    private int playerZ() {
        return field_230706_i_ != null && field_230706_i_.field_71439_g != null
                ? field_230706_i_.field_71439_g.func_233580_cy_().func_177952_p()
                : snapshot.playerZ();
    }

    /**
     * X and Z offsets are taken from the player and wrapped by wrappedDelta, so the distance,
     * bearing and chart line all share one offset.
     */
    private double deltaX(LogPoseSnapshot.IslandView island) {
        return wrappedDelta(island.x() - (double) playerX(), snapshot.worldHalfWidth());
    }

    private double deltaZ(LogPoseSnapshot.IslandView island) {
        return wrappedDelta(island.z() - (double) playerZ(), snapshot.worldHalfHeight());
    }

    // Shortest offset across the border when the world wraps around.
    private double wrappedDelta(double value, int halfSize) {
        // Shifts the offset into the range -halfSize to below halfSize. Example: halfSize 1000 and
        // value 1500 give -500; value -1200 gives 800.
        if (!snapshot.borderWrapping()) return value;
        double full = Math.max(1, halfSize) * 2.0D;
        return value - Math.floor((value + halfSize) / full) * full;
    }

    /**
     * Straight-line distance on the XZ plane from the wrapped offsets, rounded to whole blocks.
     * Example: offsets 300 and 400 give 500.
     */
    private String distance(LogPoseSnapshot.IslandView island) {
        long blocks = Math.round(Math.hypot(deltaX(island), deltaZ(island)));
        return text("navigation.blocks", blocks).getString();
    }

    /**
     * atan2(dx, -dz) makes negative Z read as 0 degrees and turns clockwise: dz = -10 gives 0, dx
     * = 10 gives 90 (east), dz = 10 gives 180. MathHelper.func_188207_b then takes the result
     * against 360.
     */
    private double bearing(LogPoseSnapshot.IslandView island) {
        return MathHelper.func_188207_b((float) Math.toDegrees(
                Math.atan2(deltaX(island), -deltaZ(island))), 360.0F);
    }

    /**
     * Eight 45-degree sectors shifted by 22 so each is centered on its direction; expects a
     * bearing from 0 to 359. Example: 337 gives sector 7 (north_west), 338 gives 0 (north), 68
     * gives 2 (east).
     */
    private static String directionKey(int bearing) {
        String[] directions = {"north", "north_east", "east", "south_east",
                "south", "south_west", "west", "north_west"};
        return "direction." + directions[((bearing + 22) % 360) / 45];
    }

    // Half width of the world at the given Z, taking the rounded corners into account.
    private double boundaryXAt(double z) {
        // Treats the world as a rectangle whose corners are arcs of radius cornerRadius. Example:
        // half width 1000, half height 500, corner 100 at z = 450 gives delta 50 and 900 +
        // sqrt(7500), about 986.6; at z = 500 or beyond it is 900.
        double height = snapshot.worldHalfHeight(), corner = snapshot.cornerRadius();
        double absZ = Math.abs(z);
        if (corner <= 0 || absZ <= height - corner) return snapshot.worldHalfWidth();
        double delta = Math.min(corner, absZ - (height - corner));
        return snapshot.worldHalfWidth() - corner + Math.sqrt(Math.max(0,
                corner * corner - delta * delta));
    }

    /**
     * Maps -worldHalfWidth to mapX and +worldHalfWidth to mapX + mapWidth - 1. Example: half width
     * 1000 and mapWidth 201 put x = 0 at mapX + 100. Values outside the world project outside the
     * map.
     */
    private int projectX(double x) {
        return mapX + (int) Math.round((x + snapshot.worldHalfWidth())
                / Math.max(1, snapshot.worldHalfWidth() * 2.0D)
                * (mapWidth - 1));
    }

    /**
     * Same linear mapping for Z onto the map's rows.
     */
    private int projectZ(double z) {
        return mapY + (int) Math.round((z + snapshot.worldHalfHeight())
                / Math.max(1, snapshot.worldHalfHeight() * 2.0D)
                * (mapHeight - 1));
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Three nested fills give a 1 px ink border, a 1 px brass border and the fill color inside.
     */
    private static void panel(LegacyGui.GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + h, INK);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, BRASS);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, color);
    }

    /**
     * When the text is too wide it is trimmed to available minus 6 px and "..." is added; a width
     * of zero or less draws nothing.
     */
    private void fitted(LegacyGui.GuiGraphics g, ITextComponent value, int x, int y,
                        int available, int color) {
        if (available <= 0) return;
        String text = value.getString();
        if (field_230712_o_.func_78256_a(text) > available)
            text = field_230712_o_.func_238412_a_(text, Math.max(0, available - 6)) + "...";
        g.drawString(field_230712_o_, text, x, y, color, false);
    }

    private void wrapped(LegacyGui.GuiGraphics g, ITextComponent value, int x, int y,
                         int available, int color, int maxLines) {
        // Lines are 10 px apart; lines beyond maxLines are dropped.
        List<IReorderingProcessor> lines = field_230712_o_.func_238425_b_(value, Math.max(1, available));
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++)
            g.drawString(field_230712_o_, lines.get(i), x, y + i * 10, color, false);
    }
    // Bresenham line, optionally dashed, capped at 4096 pixels.
    private static void line(LegacyGui.GuiGraphics g, int x, int y, int endX, int endY,
                             int color, boolean dashed) {
        int dx = Math.abs(endX - x), sx = x < endX ? 1 : -1;
        int dy = -Math.abs(endY - y), sy = y < endY ? 1 : -1;
        int error = dx + dy;
        for (int step = 0; step < 4096; step++) {
            if (!dashed || step % 6 < 3) g.fill(x, y, x + 1, y + 1, color);
            if (x == endX && y == endY) break;
            int twice = error * 2;
            if (twice >= dy) { error += dy; x += sx; }
            if (twice <= dx) { error += dx; y += sy; }
        }
    }

    /**
     * On the chart, a left click inside the map selects the nearest island within 6 px (squared
     * distance up to 36), using the map rectangle from the last render. Example: an offset of (4,
     * 4) gives 32 and is picked; (5, 5) gives 50 and is not. The <= lets a later island win a tie.
     */
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (tab == Tab.CHART && button == 0
                && inside(mouseX, mouseY, mapX, mapY, mapWidth, mapHeight)) {
            LogPoseSnapshot.IslandView nearest = null;
            double best = 36;
            for (LogPoseSnapshot.IslandView island : navigationIslands()) {
                double d = Math.pow(mouseX - projectX(island.x()), 2)
                        + Math.pow(mouseY - projectZ(island.z()), 2);
                if (d <= best) { best = d; nearest = island; }
            }
            if (nearest != null) { selectDestination(nearest); return true; }
        }
        return super.func_231044_a_(mouseX, mouseY, button);
    }

    @Override
    public boolean func_231046_a_(int key, int scanCode, int modifiers) {
        if (key >= 49 && key <= 52) {
            selectTab(Tab.values()[key - 49]);
            return true;
        }
        return super.func_231046_a_(key, scanCode, modifiers);
    }

    @Override
    public boolean func_231177_au__() { return false; }

    /**
     * Arguments become the translation's format arguments.
     */
    private static ITextComponent text(String key, Object... arguments) {
        return new TranslationTextComponent(KEY + key, arguments);
    }
    /**
     * Prints a plain number without trailing zeros. Example: 12.50 gives "12.5" and 100.0 gives
     * "100".
     */
    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

}
