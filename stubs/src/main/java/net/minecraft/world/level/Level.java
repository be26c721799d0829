// Stand-in for the game (Minecraft 1.20.1), which can't be had here: a flat world: solid below y 64, build floor -64.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final int GROUND_Y = 64;

    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final List<String> playedSounds = new ArrayList<>();
    private final RandomSource random = RandomSource.m_216327_();
    private long dayTime;
    private long gameTime;

    /** getDayTime(): grows by one each tick, 24000 a day. */
    public long m_46468_() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** getGameTime(): ticks since the world began. */
    public long m_46467_() {
        return gameTime;
    }

    /** getRandom(). */
    public RandomSource m_213780_() {
        return random;
    }

    /** getMinBuildHeight(). */
    public int m_141937_() {
        return -64;
    }

    /** getBlockState(BlockPos). */
    public BlockState m_8055_(BlockPos pos) {
        return pos.m_123342_() < GROUND_Y ? BlockState.STONE : BlockState.AIR;
    }

    /** getHeight(Heightmap.Types, x, z): the first free y above the ground. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return GROUND_Y;
    }

    /** addFreshEntity(Entity). */
    public boolean m_7967_(Entity entity) {
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_());
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /** getEntitiesOfClass(Class, AABB, Predicate). */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            // Tests only the entity's position; the game tests whether its bounding box meets the
            // box.
            if (type.isInstance(entity) && box.contains(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** playSound(Player or null, BlockPos, SoundEvent, SoundSource, volume, pitch). */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Records and prints the sound; the game sends it to nearby players instead.
        String line = sound.location() + " at " + pos + " volume " + volume + " pitch " + pitch;
        playedSounds.add(line);
        System.out.println("[sound] " + line);
    }

    public List<String> getPlayedSounds() {
        return playedSounds;
    }

    /** Advances the clocks by one tick and ticks every entity. */
    public void tick() {
        dayTime++;
        gameTime++;
        for (Entity entity : getAllEntities()) {
            entity.tick();
        }
    }
}
