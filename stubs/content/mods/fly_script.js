// Fly Script: a sample ModPE script (content-server sample).
function useItem(x, y, z, itemId, blockId, side) {
    if (itemId == 288) { // feather
        setVelY(getPlayerEnt(), 1.2);
        clientMessage("Fly Script: up you go");
    }
}
