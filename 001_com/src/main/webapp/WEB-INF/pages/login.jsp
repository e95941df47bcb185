<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html>
<head>
<title>RCL - Log on</title>
<script type="text/javascript">
function TimeZone(anId, aName) { this.id = anId; this.name = aName; }
${loginPromptForm.cognosInfoJs}
${loginPromptForm.timeZonesJs}
function addOption(aSelect, aValue, aText) { var o = document.createElement('option'); o.value = aValue; o.text = aText; aSelect.add(o); return o; }
function fillNamespaces() {
  var instances = document.getElementById('j_cognosInstance'), namespaces = document.getElementById('j_namespace');
  namespaces.length = 0;
  for (var i = 0; i < cognosInfo.cognosInstances.length; i++) {
    var each = cognosInfo.cognosInstances[i];
    if (String(each.id) == instances.value) {
      for (var j = 0; j < each.namespaces.length; j++) addOption(namespaces, each.namespaces[j].id, each.namespaces[j].name);
    }
  }
}
function init() {
  var instances = document.getElementById('j_cognosInstance'), zones = document.getElementById('j_timezone');
  for (var i = 0; i < cognosInfo.cognosInstances.length; i++) {
    var each = cognosInfo.cognosInstances[i];
    addOption(instances, each.id, each.name + (each.online ? '' : ' (offline)'));
  }
  fillNamespaces();
  var browserZone = window.Intl ? Intl.DateTimeFormat().resolvedOptions().timeZone : '';
  addOption(zones, '', '');
  for (var z = 0; z < timeZones.length; z++) addOption(zones, timeZones[z].id, timeZones[z].name).selected = (timeZones[z].id == browserZone);
}
</script>
</head>
<body onload="init()">
<h1>RCL</h1>
<p style="color: red">${param.login_error != null ? sessionScope.SPRING_SECURITY_LAST_EXCEPTION.message : ''}</p>
<form method="post" action="j_spring_security_check">
<table>
<tr><td>Server</td><td><select id="j_cognosInstance" name="j_cognosInstance" onchange="fillNamespaces()"></select></td></tr>
<tr><td>Namespace</td><td><select id="j_namespace" name="j_namespace"></select></td></tr>
<tr><td>User</td><td><input type="text" name="j_username"/></td></tr>
<tr><td>Password</td><td><input type="password" name="j_password"/></td></tr>
<tr><td>Time zone</td><td><select id="j_timezone" name="j_timezone"></select></td></tr>
<tr><td></td><td><input type="submit" value="Log on"/></td></tr>
</table>
</form>
</body>
</html>
