// Night Vision: a sample ModPE script (content-server sample).
function newLevel() {
    clientMessage("Night Vision loaded");
}
function procCmd(cmd) {
    if (cmd == "nv") Entity.addEffect(getPlayerEnt(), MobEffect.nightVision.id, 6000, 0, false, false);
}
